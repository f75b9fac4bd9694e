package com.melnetor.gallery.version2

import android.view.View

/** Asked before a gallery tab is selected: false keeps the current tab. */
interface TabCallBack {
    fun onTabClick(view: View, position: Int): Boolean
}
