package com.cydelor.base

import com.mivii.mvlite.editor.R

/** View tag keys: a row's item and its index. */
object TagKeys {
    @JvmField
    val itemData = R.id.tag_item

    @JvmField
    val itemPosition = R.id.tag_position
}
