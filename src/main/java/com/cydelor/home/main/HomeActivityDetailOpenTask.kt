/*
 * Runnable that opens the template detail screen: it resets home state, stores the tapped item on
 * the activity, saves the selection, then navigates for a result.
 */
package com.cydelor.home.main

import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.RouteNavigator

class DetailOpenTask(
    private val activity: HomeActivity,
    private val item: TemplateItem,
    private val position: Int,
    private val previewIndex: Int,
) : Runnable {
    override fun run() {
        activity.resetHomeState()
        activity.detailTemplate = item
        // Needs a non-null pager adapter and a valid position; the chosen group's resource list is
        // saved with previewIndex.
        TemplateManager.saveSelection(
            activity.pagerAdapter!!.getGroupList()[position].resourceList as ArrayList<TemplateItem>, previewIndex
        )
        // The result returns under request code 100, and the current pager height is passed to the
        // detail screen.
        RouteNavigator.navigateForResult(
            ArouterHolder.getInstance().build("/home/detail")
                .withInt("detail_height", activity.bindingContainer.viewPager.height)
                .withString("key_mv_from", ""),
            activity, 100
        )
    }
}
