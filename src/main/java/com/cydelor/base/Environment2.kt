package com.cydelor.base

import android.content.res.Configuration
import com.cydelor.common.utils.AppContext

/**
 * Build-wide switches of this app. This build offers the base subscriptions only: the annual,
 * yearly, remove-watermark and weekly-discount products are not sold.
 */
object Environment2 {
    /** The lite build of the app, which leaves out the templates' panel background. */
    val isLite: Boolean = false

    /** A debug build (the debug assembly): pages show debug details, such as the template id. */
    fun isDebug(): Boolean = com.cydelor.base.debug.DebugAssemblyUtils.isDebugAssembly()

    /** Events are reported in this build. */
    val isTrackingEnabled: Boolean = true


    /**
     * The app keeps its settings in the named "app_config" store, not in the storage SDK's default.
     */
    fun useDefaultStorage(): Boolean = false

    fun isAnnualPremiumEnabled(): Boolean = false

    fun isYearlyPremiumEnabled(): Boolean = false

    fun isRemoveWatermarkEnabled(): Boolean = false

    fun isWeeklyDiscountEnabled(): Boolean = false

    /** Region builds (A-E) price the paywall by week and sell region products; this build is none. */
    fun isRegionA(): Boolean = false

    fun isRegionB(): Boolean = false

    fun isRegionC(): Boolean = false

    fun isRegionD(): Boolean = false

    fun isRegionE(): Boolean = false

    /** Paywall plan titles stay in the normal (not bold) face; the region-D build does so. */
    fun isNormalFont(): Boolean = isRegionD()

    /** This is the overseas (Play) build of the app, not a test build. */
    fun isOverseasBuild(): Boolean = true

    fun isTestBuild(): Boolean = false

    /** Whether the app shows in the system's dark (night) mode. */
    fun isDarkMode(): Boolean {
        val context = AppContext.getContext() ?: return false
        return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }
}
