package com.lanbetec

/** The multi-pick strip's items: hands an item's edit option (3 crop, 6 remove) and its position on. */
class MvSelectPhotoItemAdapter {
    var onEditPopWindowOption: ((Int, Int) -> Unit)? = null

    companion object {
        fun getOnEditPopWindowOption(adapter: MvSelectPhotoItemAdapter?): ((Int, Int) -> Unit)? =
            adapter?.onEditPopWindowOption
    }
}
