/*
 * An error callback that ignores the exception passed to it.
 */
package com.cydelor.mediacodeclib.cache

internal object WriteBitmapDefaultError : (Exception) -> Unit {
    override fun invoke(p1: Exception) {

    }

}
