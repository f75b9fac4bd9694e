/*
 * A TabLayout that asks an optional callback before any tab becomes selected, so a click can be
 * refused and the current tab stays selected.
 */
package com.melnetor.gallery.version2

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

open class InterceptTabLayout :TabLayout {
    private var tabCallBack: TabCallBack? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Selecting null, or having no callback set, falls through to normal selection; only an
     * explicit false from the callback blocks it.
     */
    override fun selectTab(tab: Tab?, updateIndicator: Boolean) {
        // The callback may veto the selection of a tab
        if (tab != null && tabCallBack?.onTabClick(tab.view, tab.position) == false)
            return
        super.selectTab(tab, updateIndicator)
    }

    /**
     * Passing null removes the check.
     */
    fun setTabCallBack(tabCallBack: TabCallBack?) {
        this.tabCallBack = tabCallBack
    }
}
