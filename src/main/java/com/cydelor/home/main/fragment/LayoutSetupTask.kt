/*
 * Post-layout setup for the templates fragment. It stores the view's height, hooks the top
 * helper's scroll listener onto the template list and wires the back-to-top button.
 */
package com.cydelor.home.main.fragment

import android.view.View
import com.cydelor.base.engine.applyPressScale

class LayoutSetupTask(private val view: View, private val fragment: AiPhotoTemplatesFragment) : Runnable {
    /**
     * This must run after layout, because a view's height is 0 until it has been measured.
     */
    override fun run() {
        // 传入布局完成后的视图高度
        fragment.selectedIndex = view.height

        // 监听列表滚动
        fragment.binding.rvTemplate.addOnScrollListener(
            fragment.topHelper.createScrollListener()
        )

        // 回顶部
        fragment.binding.ivTop.applyPressScale().setOnClickListener(ScrollToTopClickListener(fragment))
    }
}
