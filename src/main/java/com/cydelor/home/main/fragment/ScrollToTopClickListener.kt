/*
 * Back-to-top button handler: when ClickUtils allows the click, it jumps the list to position 0,
 * re-expands the app bar and resets the top helper's state.
 */
package com.cydelor.home.main.fragment

import android.view.View
import com.cydelor.common.utils.ClickUtils

internal class ScrollToTopClickListener(
    private val fragment: AiPhotoTemplatesFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ClickUtils.canClick()) {
            fragment.binding.rvTemplate.scrollToPosition(0)
            fragment.binding.appBarLayout.setExpanded(true)
            fragment.topHelper.reset()
        }
    }
}
