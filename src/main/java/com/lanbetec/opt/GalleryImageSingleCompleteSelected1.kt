/*
 * Callback that receives a list of selected strings; its invoke does not use the list.
 */
package com.lanbetec.opt

class GalleryImageSingleCompleteSelected1 : (List<String>) -> Unit {
    override fun invoke(strings: List<String>) {
    }

}
