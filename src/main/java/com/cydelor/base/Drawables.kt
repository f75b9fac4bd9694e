package com.cydelor.base

import com.mivii.mvlite.editor.R

/** The base module's pictures, under the names its code uses. */
object Drawables {
    /** The save watermark drawn into a saved picture. */
    @JvmField val watermark = R.drawable.save_watermark_icon
}
