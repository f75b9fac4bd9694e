/*
 * A completion task that does nothing when run.
 */
package com.cydelor.mediacodeclib.cache

internal object WriteBitmapDefaultTask : () -> Unit {
    override fun invoke() {}
}
