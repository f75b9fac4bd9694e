/*
 * Callback that takes a list of strings; its invoke does not use the list.
 */
package com.lanbetec.opt

class GalleryFaceImageSingleJumpToEditPage1: (List<String>) -> Unit {
    override fun invoke(strings: List<String>) {
    }
}
