/*
 * Callback for an output path whose invoke ignores its argument; path is a separate lateinit
 * value.
 */
package com.lanbetec.opt

class GalleryReplaceOption1 : (String) -> Unit {
    override fun invoke(outPath: String) {
    }

    lateinit var path:String
}
