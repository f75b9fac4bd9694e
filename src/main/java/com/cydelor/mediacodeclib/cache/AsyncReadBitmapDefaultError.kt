/*
 * An error callback that ignores the exception it receives.
 */
package com.cydelor.mediacodeclib.cache

internal object AsyncReadBitmapDefaultError : (Exception) -> Unit {
    override fun invoke(p1: Exception) {

    }

}
