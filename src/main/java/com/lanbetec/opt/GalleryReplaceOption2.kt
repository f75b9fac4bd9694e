/*
 * Callback that receives an output path; its invoke does not use the path.
 */
package com.lanbetec.opt

class GalleryReplaceOption2 : (String) -> Unit {
    override fun invoke(outPath: String) {
    }

}
