/*
 * Waits through the loader until isDone holds or the timeout passes. It stores the result in the
 * shared ref, so other holders see it, and returns the same value.
 */
package com.cydelor.plutussdk.loader

import kotlin.jvm.internal.Ref

internal suspend fun waitForTimeout(
    elapsed: Ref.LongRef,
    loader: AdWfLoader,
    timeout: Long,
    isDone: Function0<Boolean>
): Long {
    elapsed.element = loader.waitUntilDone(timeout, isDone)
    return elapsed.element
}
