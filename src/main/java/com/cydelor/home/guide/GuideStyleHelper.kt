/*
 * Decides whether the guide style selection page should be shown, and opens it.
 * shouldShowGuideStyle returns true only when the switch is on, the page was not shown yet, a
 * first-open time is recorded, and DateUtils.isSameDay says now is a different day from it.
 * openGuideStyle saves the shown flag before routing, so every later check returns false.
 */
package com.cydelor.home.guide

import android.app.Activity
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.util.DateUtils
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.Logger

/**
 * 首次引导流程帮助类 - 业务条件扩展
 * 在你的启动流程中调用 shouldShowGuideStyle() 来判断是否需要展示引导风格页面
 */
class GuideStyleHelper {
    companion object {
        /**
         * 判断是否应该展示引导风格页面
         * @return true: 需要展示, false: 不需要展示
         */
        fun shouldShowGuideStyle(): Boolean {
            val isSwitchOn = AppPreferences.isSwitchGuideStyle
            // 判断当前用户是否已经展示过风格页面
            val hasShown = AppPreferences.isShowGuideStyleSelect
            Logger.debug("GuideExtension", "showGuideStyle: switch=$isSwitchOn, shown=$hasShown")
            if (isSwitchOn && !hasShown) {
                // 判断当前时间与第一次打开时间是否相同日期
                val firstOpenTime = AppPreferences.getFirstOpenStyleTime(-1)
                Logger.debug("GuideExtension", "Style first open time: $firstOpenTime")

                // A missing record reads as the default -1, and any value of zero or less skips
                // the page; a recorded time on the same day as now also skips it, so the page only
                // appears from a later day on.
                if (firstOpenTime > 0) {
                    // 判断是否同一天
                    if (!DateUtils.isSameDay(firstOpenTime, System.currentTimeMillis())) {
                        // 不是同一天，可以展示
                        Logger.debug("GuideExtension", "Guide style should be shown")
                        return true // 返回 true 表示需要展示，你可以在调用处使用这个返回值
                    } else {
                        Logger.debug("GuideExtension", "Same day as first open, skip guide style")
                    }
                } else {
                    Logger.debug("GuideExtension", "First style open time not recorded")
                }
            } else {
                Logger.debug("GuideExtension", "Guide style switch off or already shown")
            }
            return false
        }

        /**
         * 打开引导风格页面
         * @param activity 当前Activity上下文
         * @param subscribe 是否直接跳转订阅页
         */
        fun openGuideStyle(activity: Activity, subscribe: Boolean = false) {
            // 标记已展示
            AppPreferences.setShowGuideStyleSelect(true)
            Logger.debug("GuideExtension", "Marked guide style page as shown");
            // 跳转页面
            val guideStyleRouter = ArouterHolder.getInstance().build("/home/splashguidestyle").withBoolean(
                "style_intercept_subscribe", subscribe
            )
            Logger.debug("GuideExtension", "Navigating to guide style page with subscribe=$subscribe")
            // The subscribe value travels as the "style_intercept_subscribe" extra; since the
            // shown flag was saved above, the page is not offered again even if this route does
            // not open.
            RouteNavigator.navigate(guideStyleRouter, activity, true)
        }
    }
}
