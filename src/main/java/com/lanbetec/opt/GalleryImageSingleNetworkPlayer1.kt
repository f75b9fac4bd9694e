/*
 * Callback with no parameters that is declared to return java.lang.Void.
 */
package com.lanbetec.opt

class GalleryImageSingleNetworkPlayer1 : () -> Void {
    override fun invoke(): Void {
        TODO()
    }
}
