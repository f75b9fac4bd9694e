package com.cydelor.base

import com.cydelor.storagesdk.IStorage
import com.cydelor.storagesdk.StorageSdk

/**
 * The home page's stored switches and counters: launch and rate counts, the update reminder, the
 * A/B test, the one-time tips and the social entries. Values that AppPreferences already keeps are
 * read and written through it; the rest live in the same store under their own keys.
 */
object AppSpConfig {

    private var store: IStorage? = null

    private fun storage(): IStorage {
        return store ?: (if (Environment2.useDefaultStorage()) StorageSdk.getStorage() else StorageSdk.getNamedStorage("app_config"))
            .also { store = it }
    }

    fun isSubscribed(default: Boolean): Boolean = AppPreferences.isSubscribed(default)

    fun getFirstLaunchTime(default: Long): Long = AppPreferences.getFirstOpenTime(default)

    fun getLanguageConfig(default: String): String = AppPreferences.getLanguageConfig(default)

    /** The language dialog is offered until it has been shown once. */
    fun isLanguageDialogEnabled(): Boolean = !storage().getBoolean("language_dialog_shown", false)

    fun setLanguageDialogShown() = storage().putBoolean("language_dialog_shown", true)

    fun getAbTest(): String = AppPreferences.abTestGroup

    fun setAbTest(test: String) = AppPreferences.setAbTestGroup(test)

    fun getAbTestName(): String = AppPreferences.abTestName

    fun setAbTestName(name: String) = AppPreferences.setAbTestName(name)

    fun getLastVersionCode(default: String): String = storage().getString("last_version_code") ?: default

    fun setLastVersionCode(version: String) = storage().putString("last_version_code", version)

    fun getLaunchCount(default: Int): Int = storage().getInt("home_launch_count", default)

    fun setLaunchCount(count: Int) = storage().putInt("home_launch_count", count)

    fun getRateShowCount(default: Int): Int = storage().getInt("rate_show_count", default)

    fun setRateShowCount(count: Int) = storage().putInt("rate_show_count", count)

    fun setRateClickCount(count: Int) = storage().putInt("rate_click_count", count)

    /** How many more version checks pass before the update dialog shows again. */
    fun getUpdateRemindCount(): Int = storage().getInt("update_remind_count", 0)

    fun setUpdateRemindCount(count: Int) = storage().putInt("update_remind_count", count)

    fun isBannerDialogDisabled(): Boolean = storage().getBoolean("banner_dialog_disabled", false)

    fun isNewUserTabDisabled(): Boolean = storage().getBoolean("new_user_tab_disabled", false)

    fun isFaceFusionBackTipEnabled(default: Boolean): Boolean = storage().getBoolean("face_fusion_back_tip", default)

    fun setFaceFusionBackTipEnabled(enabled: Boolean) = storage().putBoolean("face_fusion_back_tip", enabled)

    /** Set when the region changed, so the template list is asked for again. */
    fun isRegionRefreshNeeded(default: Boolean): Boolean = storage().getBoolean("region_refresh_needed", default)

    fun setRegionRefreshNeeded(needed: Boolean) = storage().putBoolean("region_refresh_needed", needed)

    fun needReloadHomeList(default: Boolean): Boolean = storage().getBoolean("need_reload_home_list", default)

    fun setNeedReloadHomeList(need: Boolean) = storage().putBoolean("need_reload_home_list", need)

    fun needShowCollectGuide(): Boolean = storage().getBoolean("need_show_collect_guide", true)

    fun setNeedShowCollectGuide(need: Boolean) = storage().putBoolean("need_show_collect_guide", need)

    /** The TikTok entry shows while the configured account has not been followed from it. */
    fun isTiktokEntryEnabled(): Boolean = AppPreferences.shouldFollowTiktok()

    fun getTiktokDeepLink(): String? = AppPreferences.tiktokSns

    fun getTiktokUrl(): String? = AppPreferences.tiktokLink

    fun onTiktokClicked() = AppPreferences.saveFollowedTiktok()

    fun isInstagramEntryEnabled(): Boolean = AppPreferences.shouldFollowIns()

    fun getInstagramUrl(): String? = AppPreferences.insLink

    fun onInstagramClicked() = AppPreferences.saveFollowedIns()

    fun isVip(default: Boolean): Boolean = AppPreferences.isVipOrDebug(default)

    /** The video hug page opens its help by itself until it has been shown once. */
    fun isShowHugHelp(): Boolean = storage().getBoolean("show_hug_help", true)

    fun setShowHugHelp(show: Boolean) = storage().putBoolean("show_hug_help", show)

    /** Set while the user came to a save through a home banner. */
    fun isFromBanner(): Boolean = storage().getBoolean("from_banner", false)

    /** Saves that reached the share page, counted for the rate prompt (1st, 3rd, 5th). */
    fun getSaveRateCount(default: Int): Int = storage().getInt("save_rate_count", default)

    fun setSaveRateCount(count: Int) = storage().putInt("save_rate_count", count)

    /** Shares from the share page (ShareVideoPlayView counts them). */
    fun getShareRateCount(default: Int): Int = AppPreferences.getShareCount(default)

    /** The rate prompt after a share is offered once. */
    fun canShowShareRate(): Boolean = !storage().getBoolean("share_rate_shown", false)

    fun markShareRateShown() = storage().putBoolean("share_rate_shown", true)
}
