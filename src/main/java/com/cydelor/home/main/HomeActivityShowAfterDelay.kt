/*
 * Waits five seconds, then shows the big gift box dialog.
 */
package com.cydelor.home.main

import kotlinx.coroutines.delay

suspend fun HomeActivity.showAfterDelay() {
    delay(5000L)

    showGiftBigBoxDialog()
}
