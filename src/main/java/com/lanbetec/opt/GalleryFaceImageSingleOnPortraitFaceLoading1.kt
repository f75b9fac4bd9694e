/*
 * Suspending extension on the single-face helper that only waits for 200 milliseconds.
 */
package com.lanbetec.opt

import kotlinx.coroutines.delay

suspend fun GalleryFaceSingleHelper.loadFaceSinglePortrait() {
    // The delay suspends the coroutine without blocking the thread, and it can be cancelled.
    delay(200)
}
