package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Strings of the home screens.
 */
object HomeStringRes {
    @JvmField val tipTitle = R.string.tip_title
    @JvmField val tipContent = R.string.tip_content
}
