/*
 * Scrolls the template list to a group's adapter position unless the group is already visible high
 * enough on screen; before scrolling it collapses the app bar.
 */
package com.cydelor.home.main.fragment

import android.graphics.Rect
import com.cydelor.common.utils.Logger
import com.cydelor.home.main.isActivityDestroyed

internal class ScrollToGroupTask(
    private val fragment: AiPhotoTemplatesFragment,
    private val position: Int
) : Runnable {
    override fun run() {
        // The task is posted through a handler and can run late, so it stops once the activity is
        // gone.
        if (fragment.isActivityDestroyed()) return

        // 目标组已在可见区域内时不再滚动
        fragment.binding.rvTemplate.findViewHolderForAdapterPosition(
            position
        )?.itemView?.let { view ->
            val visibleRect = Rect()
            // Global coordinates let the row's top be compared with screen-level heights.
            view.getGlobalVisibleRect(visibleRect)
            Logger.debug(AiPhotoTemplatesFragment.TAG, "visible Rect: $visibleRect")
            // Example: with detailHeight 1500, dimenBanner 300 and dimenBottom 200, a group whose
            // top is above 1000 is left in place.
            if (visibleRect.top < fragment.viewModel.detailHeight - AiPhotoTemplatesFragment.dimenBanner - AiPhotoTemplatesFragment.dimenBottom) {
                return
            }
        }

        // 滑动到模板所在组的位置
        fragment.binding.appBarLayout.setExpanded(false)
        // When no holder is laid out for the position, the visibility check is skipped and this
        // scroll runs.
        fragment.binding.rvTemplate.smoothScrollToPosition(position)
    }
}
