package com.cydelor.home.main.fragment

import android.view.View
import com.cydelor.base.engine.setPressScale

/**
 * Must run after layout: view.height reads 0 until the view has been measured and laid out.
 */
class LayoutSetupTask(private val view: View, private val fragment: AiPhotoTemplatesFragment) : Runnable {
    override fun run() {
        // 传入布局完成后的视图高度
        AiPhotoTemplatesFragment.setSelectedIndex(fragment, view.height)

        // 监听列表滚动
        AiPhotoTemplatesFragment.getBinding(fragment).recyclerView.addOnScrollListener(
            AiPhotoTemplatesFragment.getTopHelperOf(fragment).getScrollListener()
        )

        // 回顶部
        setPressScale(
            AiPhotoTemplatesFragment.getBinding(fragment).ivTop
        ).setOnClickListener(ScrollToTopClickListener(fragment))
    }
}
