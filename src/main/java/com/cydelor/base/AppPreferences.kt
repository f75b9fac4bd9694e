/*
 * Stores app settings, remote switches, counters and first-use flags in one key-value store, and
 * works out a few per-launch prompts from those values. All behaviour lives in the companion
 * object. Most accessors first call ensureStorage, which on its first call picks the store and
 * points both defaultStore and appStore at it, so a write through one field and a read through the
 * other use the same keys. Most getters return a default for an unset key, either a parameter or a
 * fixed value. isLaunchSubsDue, checkMultiProcessEnable, shouldShowFullscreenDialog and
 * shouldShowSubscriptionPage both read and write stored times, dates and counts, so each call
 * counts as one event and a second call in the same launch can give a different answer.
 */
package com.cydelor.base

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.IapSwitcher
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.common.utils.Logger
import com.cydelor.storagesdk.IStorage
import com.cydelor.storagesdk.StorageSdk
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor is private and the only instance comes from InstanceHolder; callers use the
 * companion members, which share the two storage fields below.
 */
class AppPreferences private constructor() {

    companion object {
        /**
         * Reading InstanceHolder.instance here creates the single AppPreferences when the
         * companion is initialized; the JVM initializes the holder object once, on first access.
         */
        private val instance: AppPreferences = InstanceHolder.instance

        /**
         * Null until the first ensureStorage call; every `defaultStore!!` read below depends on
         * that call having assigned it.
         */
        private var defaultStore: IStorage? = null
        /**
         * Always assigned together with defaultStore and to the same object, so it is an alias.
         * Members that use `appStore?.` fall back to their stated default, or skip the write, if
         * the store were still null.
         */
        private var appStore: IStorage? = null

        /**
         * Returns an empty string when ChannelInfo gives no instance or no channel id, so callers
         * never receive null.
         */
        fun getChannelId(appContext: Context): String {
            return ChannelInfo.getInstance(appContext)?.getChannelId() ?: ""
        }
        /**
         * 每天首次启动
         */
        val isLaunchSubsDue: Boolean
            get() {
                ensureStorage()
                val now = System.currentTimeMillis()
                // A null store leaves the property false without writing anything.
                appStore?.let {
                    val lastTime = it.getLong("key_launch_subs_value", 0)
                    // The window is 86,400,000 ms measured from the last time this returned true,
                    // not a calendar day. If the last true was at 10:00, a read at 09:00 the next
                    // day is 23 hours later and gives false. Reading the property stores the
                    // current time, so only the first read in a window returns true and a second
                    // read in the same launch gives false.
                    if (now - lastTime > 24 * 60 * 60 * 1000) {
                        appStore?.putLong("key_launch_subs_value", now)
                        return true
                    }
                }
                return false
            }

        /**
         * 检查是否需要更新多进程切换开关
         * @return true 需要更新  false不需要更新
         */
        fun checkMultiProcessEnable(): Boolean {
            ensureStorage()
            // An unset key reads 0, so the first call ever returns true and records the time.
            val lastTime = appStore!!.getLong("key_multi_process_enable", 0)
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000, which fits in an Int, so the multiplication
            // does not overflow before it is compared with the Long difference.
            if (System.currentTimeMillis() - lastTime > 3 * 24 * 60 * 60 * 1000) {
                appStore!!.putLong("key_multi_process_enable",System.currentTimeMillis())
                return true
            }
            return false
        }

        // 两个时间戳之间相差的自然天数
        fun getDaysBetween(firstInstallTime: Long, now: Long): Int {
            // Counts calendar days in the default time zone. Formatting each instant as yyyy-MM-dd
            // and parsing it back moves it to local midnight, so 23:00 one day and 01:00 the next
            // give 1, while 00:10 and 23:50 of the same day give 0. Dividing the difference by
            // 86,400,000 and rounding absorbs 23- or 25-hour days at daylight-saving changes: 23
            // hours is 0.96, which rounds to 1. If the first time is later than now, the result is
            // negative.
            val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val firstInstallDate = simpleDateFormat.format(Date(firstInstallTime))
            val today = simpleDateFormat.format(Date(now))
            val firstInstallDateDate = simpleDateFormat.parse(firstInstallDate)!!
            val todayDate = simpleDateFormat.parse(today)!!
            return Math.round((todayDate.time - firstInstallDateDate.time) / 86400000.0).toInt()
        }

        /**
         * Gives code outside this class the chosen store, after initializing it.
         */
        val defaultStorage: IStorage?
            get() {
                ensureStorage()
                return defaultStore
            }

        fun isVipOrDebug(isVip: Boolean): Boolean {
            ensureStorage()
            // is_vip falls back to the caller's isVip when it was never written. A true
            // DebugAssemblyUtils.isDebugVip() makes the result true whatever is stored.
            return defaultStore!!.getBoolean("is_vip", isVip) || DebugAssemblyUtils.isDebugVip()
        }

        val isShareFirst: Boolean
            get() {
                ensureStorage()
                // An unset key reads as true. markShareFirstDone writes false under the same key.
                return defaultStore!!.getBoolean("is_share_first", true)
            }

        // 标记第一次分享完成
        fun markShareFirstDone() {
            ensureStorage()
            appStore!!.putBoolean("is_share_first", false)
        }

        fun setOpenMatrix(matrix: Int) {
            ensureStorage()
            appStore?.putInt("open_matrix", matrix)
        }

        fun setOpenPatrons(patrons: Int) {
            ensureStorage()
            appStore?.putInt("open_patrons", patrons)
        }

        val isPatronsOpen: Boolean
            get() {
                //默认广告开
                ensureStorage()
                appStore?.let {
                    // An unset key counts as open (1). Any stored value other than 1 reads as
                    // closed, and a missing store also gives false.
                    return it.getInt("open_patrons", 1) == 1
                }
                return false
            }

        fun setRequestFilterTime(time: Long) {
            ensureStorage()
            appStore?.putLong("request_filter_time", time)
        }

        val requestFilterTime: Long
            get() {
                ensureStorage()
                return defaultStore!!.getLong("request_filter_time", 0)
            }

        fun setIapGift(isIapGift: Int) {
            ensureStorage()
            appStore?.putInt("IAP_gift", isIapGift)
        }

        val isIapGift: Boolean
            get() {
                ensureStorage()
                // Only a stored 1 is true. 0, which is also the unset default, and any other
                // number read as false. isIapShow below follows the same rule.
                return defaultStore!!.getInt("IAP_gift", 0) == 1
            }

        fun setIapShow(isIapShow: Int) {
            ensureStorage()
            appStore?.putInt("IAP_show", isIapShow)
        }

        val isIapShow: Boolean
            get() {
                ensureStorage()
                return (defaultStore!!.getInt("IAP_show", 0)) == 1
            }

        fun setIapSwitch(iapSwitch: Int) {
            ensureStorage()
            appStore!!.putInt("IAP_switch", iapSwitch)
        }

        /**
         * Returns defaultValue unchanged when IAP_switch was never stored.
         */
        @IapSwitcher
        fun getIapSwitch(@IapSwitcher defaultValue: Int): Int {
            ensureStorage()
            return defaultStore!!.getInt("IAP_switch", defaultValue)
        }

        // 是否开启促销弹窗
        fun setSalesPromotionOpened(open: Boolean) {
            ensureStorage()
            defaultStore!!.putBoolean("is_sales_promotion_opened", open)
        }

        val isSalesPromotionOpened: Boolean
            get() {
                ensureStorage()
                // Unset reads false, so the promotion flag stays off until
                // setSalesPromotionOpened(true) runs.
                return defaultStore!!.getBoolean("is_sales_promotion_opened", false)
            }

        fun setRecentTipDialog(enable: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_recent_tip_dialog", enable)
        }

        val isRecentTipDialog: Boolean
            get() {
                ensureStorage()
                // Both an unset key and a missing store read as true, so this stays true until
                // false is stored.
                return appStore?.getBoolean("key_recent_tip_dialog", true) ?: return true
            }

        /**
         * Each ad timing setter from here to getAdWaitLoadingTime stores a Long under its own key.
         * Its getter returns the caller's defaultTime until that setter has run, and the value
         * keeps whatever unit the caller used.
         */
        fun setAdRefreshMrecTime(adRefreshMrec: Long) {
            ensureStorage()
            appStore!!.putLong("KEY_AD_REFRESH_MREC_TIME", adRefreshMrec)
        }

        fun getAdRefreshMrecTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("KEY_AD_REFRESH_MREC_TIME", defaultTime)
        }

        fun setAiPhotographAdRefreshMrecTime(adRefreshMrec: Long) {
            ensureStorage()
            appStore!!.putLong("KEY_AI_PHOTOGRAPH_AD_REFRESH_MREC_TIME", adRefreshMrec)
        }

        fun getAiPhotographAdRefreshMrecTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("KEY_AI_PHOTOGRAPH_AD_REFRESH_MREC_TIME", defaultTime)
        }

        fun setCustomAiVideoAdRefreshMrecTime(adRefreshMrec: Long) {
            ensureStorage()
            appStore!!.putLong("KEY_CUSTOM_AIVIDEO_AD_REFRESH_MREC_TIME", adRefreshMrec)
        }

        fun getCustomAiVideoAdRefreshMrecTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("KEY_CUSTOM_AIVIDEO_AD_REFRESH_MREC_TIME", defaultTime)
        }

        fun setAdSceneBlockTime(adBlockTime: Long) {
            ensureStorage()
            appStore!!.putLong("KEY_AD_SCENE_BLOCK_TIME", adBlockTime)
        }

        fun getAdSceneBlockTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("KEY_AD_SCENE_BLOCK_TIME", defaultTime)
        }

        fun setAiPhotographAdWaitLoadingTime(adWaitLoadingTime: Long) {
            ensureStorage()
            appStore!!.putLong("KEY_AI_PHOTOGRAPH_AD_WAIT_LOADING_TIME", adWaitLoadingTime)
        }

        fun getAiPhotographAdWaitLoadingTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("KEY_AI_PHOTOGRAPH_AD_WAIT_LOADING_TIME", defaultTime)
        }

        fun setCustomAiVideoAdWaitLoadingTime(adWaitLoadingTime: Long) {
            ensureStorage()
            appStore!!.putLong("KEY_CUSTOM_AIVIDEO_AD_WAIT_LOADING_TIME", adWaitLoadingTime)
        }

        fun getCustomAiVideoAdWaitLoadingTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("KEY_CUSTOM_AIVIDEO_AD_WAIT_LOADING_TIME", defaultTime)
        }

        fun setAdWaitLoadingTime(adWaitLoadingTime: Long) {
            ensureStorage()
            appStore!!.putLong("KEY_AD_WAIT_LOADING_TIME", adWaitLoadingTime)
        }

        fun getAdWaitLoadingTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("KEY_AD_WAIT_LOADING_TIME", defaultTime)
        }

        fun setEncodedTouchList(list: String) {
            ensureStorage()
            // The list is kept as an opaque string; this class neither encodes nor decodes it.
            appStore!!.putString("KEY_AD_SCENE_BLOCK_TOUCH_LIST", list)
        }

        /**
         * Returns defaultValue when unset. The result is declared nullable because getString may
         * give null.
         */
        fun getEncodedTouchList(defaultValue: String): String? {
            ensureStorage()
            return defaultStore!!.getString("KEY_AD_SCENE_BLOCK_TOUCH_LIST", defaultValue)
        }

        fun setDailyTimes(prefix: String, times: Int) {
            ensureStorage()
            // The prefix is appended to "KEY_daily_times" with no separator, so prefix "ai" uses
            // key "KEY_daily_timesai". Each prefix keeps its own counter.
            appStore!!.putInt("KEY_daily_times$prefix", times)
        }

        fun getDailyTimes(prefix: String): Int {
            ensureStorage()
            // Reads 0 for a prefix that was never stored.
            return defaultStore!!.getInt("KEY_daily_times$prefix", 0)
        }

        // 设置ai写真广告的参数
        fun setAiPhotoMaxDailyTimes(dailyTime: Int) {
            ensureStorage()
            appStore!!.putInt("KEY_ai_photo_max_daily_times", dailyTime)
        }

        fun getAiPhotoMaxDailyTimes(): Int {
            ensureStorage()
            // Falls back to 30 until setAiPhotoMaxDailyTimes stores a value.
            return defaultStore!!.getInt("KEY_ai_photo_max_daily_times", 30)
        }

        fun setAiPhotoGuideNotice(enable: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_ai_photo_guide_notice", enable)
        }


        val isAiPhotoGuideNotice: Boolean
            get() {
                ensureStorage()
                appStore?.let {
                    // Uses the one-argument getBoolean, so the value for an unset key is whatever
                    // IStorage supplies. A missing store gives false.
                    return it.getBoolean("key_ai_photo_guide_notice")
                }
                return false
            }

        // 设置ai广告的参数
        fun setCustomAiVideoHugMaxDailyTimes(dailyTime: Int) {
            ensureStorage()
            appStore!!.putInt("KEY_custom_ai_video_hug_max_daily_times", dailyTime)
        }

        fun getCustomAiVideoHugMaxDailyTimes(): Int {
            ensureStorage()
            // Falls back to 3 until setCustomAiVideoHugMaxDailyTimes stores a value. The plain AI
            // video limit below uses a separate key with the same fallback.
            return defaultStore!!.getInt("KEY_custom_ai_video_hug_max_daily_times", 3)
        }

        // 设置ai video 广告的参数
        fun setAiVideoHugMaxDailyTimes(dailyTime: Int) {
            ensureStorage()
            appStore!!.putInt("KEY_ai_video_hug_max_daily_times", dailyTime)
        }

        fun getAiVideoHugMaxDailyTimes(): Int {
            ensureStorage()
            return defaultStore!!.getInt("KEY_ai_video_hug_max_daily_times", 3)
        }

        // The tool hug page shows its guide by itself the first time only.
        fun isFirstAiVideoGuide(): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean("key_first_ai_video_guide", true)
        }

        fun setFirstAiVideoGuide(first: Boolean) {
            ensureStorage()
            defaultStore!!.putBoolean("key_first_ai_video_guide", first)
        }

        // 语种
        fun setLanguageCode(languageCode: String) {
            ensureStorage()
            appStore!!.putString("language_code", languageCode)
        }

        fun getLanguageCode(languageCode: String): String {
            ensureStorage()
            // The `?:` handles a null from getString, so the result is never null. A stored empty
            // string is returned as is, not replaced by the argument.
            val code = defaultStore!!.getString("language_code", languageCode)
            return code ?: languageCode
        }

        fun setLanguageName(languageName: String) {
            ensureStorage()
            appStore!!.putString("language_name", languageName)
        }

        fun getLanguageName(languageName: String): String {
            ensureStorage()
            // Same fallback as getLanguageCode: the argument is returned only when the store
            // yields null.
            val name = defaultStore!!.getString("language_name", languageName)
            return name ?: languageName
        }

        fun setLanguageConfig(languageConfig: String) {
            ensureStorage()
            appStore!!.putString("language_config", languageConfig)
        }

        fun getLanguageConfig(languageConfig: String): String {
            ensureStorage()
            // Same fallback rule, for the language_config key.
            val name = defaultStore!!.getString("language_config", languageConfig)
            return name ?: languageConfig
        }

        fun setShareCount(shareCount: Int) {
            ensureStorage()
            appStore!!.putInt("share_count", shareCount)
        }

        fun setSpeedCountTime(recodeTime: Int) {
            ensureStorage()
            appStore?.putInt("speed_count_time", recodeTime)
        }

        fun setSpeedShowTime(recodeTime: Int) {
            ensureStorage()
            appStore?.putInt("speed_show_time", recodeTime)
        }

        fun getShareCount(defaultValue: Int): Int {
            ensureStorage()
            // Returns defaultValue until setShareCount has stored a count.
            return defaultStore!!.getInt("share_count", defaultValue)
        }

        fun setOpenCountForThisVersion(openCount: Int) {
            ensureStorage()
            appStore!!.putInt("open_count_for_this_version", openCount)
        }

        fun getOpenCountForThisVersion(defaultValue: Int): Int {
            ensureStorage()
            // Returns defaultValue until setOpenCountForThisVersion has stored a count.
            return defaultStore!!.getInt("open_count_for_this_version", defaultValue)
        }

        fun setSaveCountForThisVersion(saveCount: Int) {
            ensureStorage()
            appStore!!.putInt("save_count_for_this_version", saveCount)
        }

        fun setShowCountForThisVersion(showCount: Int) {
            ensureStorage()
            appStore!!.putInt("show_count_for_this_version", showCount)
        }

        fun getShowCountForThisVersion(defaultValue: Int): Int {
            ensureStorage()
            return defaultStore!!.getInt("show_count_for_this_version", defaultValue)
        }

        /**
         * With no argument this records false, while isSaveSuccessUser reads true by default. An
         * unset key and an explicit false therefore read differently.
         */
        fun setSaveSuccessUser(saveSuccess: Boolean = false) {
            ensureStorage()
            appStore!!.putBoolean("is_save_success_user", saveSuccess)
        }

        val isAiWatermark: Boolean
            get() {
                ensureStorage()
                // Unset reads false, but a missing store gives true, so the two fallbacks differ.
                return appStore?.getBoolean("key_ai_watermark", false) ?: return true
            }

        fun setAiWatermark(aiWatermark: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_ai_watermark", aiWatermark) ?: return
        }

        fun isSaveSuccessUser(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean("is_save_success_user", defaultValue)
        }

        fun setFirstOpenTime(firstOpenTime: Long) {
            ensureStorage()
            appStore!!.putLong("first_open_time", firstOpenTime)
        }

        fun getFirstOpenTime(defaultTime: Long): Long {
            ensureStorage()
            // Returns defaultTime until setFirstOpenTime has stored a time.
            return defaultStore!!.getLong("first_open_time", defaultTime)
        }

        fun setFirstOpenTimeLocalizedCoding(firstOpenTimeLocalizedCoding: Boolean) {
            ensureStorage()
            appStore!!.putBoolean("first_open_time_localized_coding", firstOpenTimeLocalizedCoding)
        }

        fun isFirstOpenTimeLocalizedCoding(defaultValue: Boolean): Boolean {
            ensureStorage()
            // Returns defaultValue until setFirstOpenTimeLocalizedCoding has stored a flag.
            return defaultStore!!.getBoolean("first_open_time_localized_coding", defaultValue)
        }

        fun setFirstOpenStyleTime(firstOpenStyleTime: Long) {
            ensureStorage()
            appStore!!.putLong("first_open_style_time", firstOpenStyleTime)
        }

        fun getFirstOpenStyleTime(defaultTime: Long): Long {
            ensureStorage()
            return defaultStore!!.getLong("first_open_style_time", defaultTime)
        }

        fun setIsFirstOpenHome(homeOpen: Boolean) {
            ensureStorage()
            appStore?.putBoolean("is_first_open_home", homeOpen)
        }

        //version_code
        fun setVersionCode(versionCode: String) {
            ensureStorage()
            appStore!!.putString("version_code", versionCode)
        }

        fun getVersionCode(defaultCode: String): String {
            ensureStorage()
            // Same null-only fallback as getLanguageCode, for the version_code key.
            val code = defaultStore!!.getString("version_code", defaultCode)
            return code ?: defaultCode
        }

        // set/get_home_templates_recommend_help_shown
        fun setHomeTemplatesRecommendHelpShown(shown: Boolean) {
            ensureStorage()
            appStore?.putBoolean("KEY_home_templates_recommend_help_shown", shown)
        }

        val isHomeTemplatesRecommendHelpShown: Boolean
            get() {
                ensureStorage()
                // Both an unset key and a missing store read as false.
                return appStore?.getBoolean("KEY_home_templates_recommend_help_shown", false)
                    ?: return false
            }

        // set/get_home_templates_recommend_data
        fun setHomeTemplatesRecommendData(data: String) {
            ensureStorage()
            appStore!!.putString("KEY_home_templates_recommend_data", data)
        }

        fun getHomeTemplatesRecommendData(defaultValue: String): String? {
            ensureStorage()
            // Returns defaultValue when unset, and may return null if getString does.
            return defaultStore!!.getString("KEY_home_templates_recommend_data", defaultValue)
        }

        // set/get_home_templates_recommend_shown_day
        fun setHomeTemplatesRecommendShownDay(data: String) {
            ensureStorage()
            appStore!!.putString("KEY_home_templates_recommend_shown_day", data)
        }

        fun getHomeTemplatesRecommendShownDay(defaultValue: String): String? {
            ensureStorage()
            return defaultStore!!.getString("KEY_home_templates_recommend_shown_day", defaultValue)
        }

        // set/get_app_update_request_data
        fun setAppUpdateRequestData(data: String) {
            // This group from here to rejectUpgradeCount writes through defaultStore directly.
            // After ensureStorage that is the same store as appStore.
            ensureStorage()
            defaultStore!!.putString("app_update_request_data", data)
        }

        val appUpdateRequestData: String?
            get() {
                ensureStorage()
                // One-argument getString, so the value for an unset key comes from IStorage.
                return defaultStore!!.getString("app_update_request_data")
            }

        // set/get_app_update_request_time
        fun setAppUpdateRequestTime(time: Long) {
            ensureStorage()
            defaultStore!!.putLong("app_update_request_time", time)
        }

        val appUpdateRequestTime: Long
            get() {
                ensureStorage()
                // 0 means no request time has been recorded.
                return defaultStore!!.getLong("app_update_request_time", 0)
            }

        fun setRejectUpgradeCount(count: Int) {
            ensureStorage()
            defaultStore!!.putInt("reject_upgrade_count", count)
        }

        val rejectUpgradeCount: Int
            get() {
                ensureStorage()
                // Reads 0 until setRejectUpgradeCount stores a count.
                return defaultStore!!.getInt("reject_upgrade_count", 0)
            }

        fun setVip(vip: Boolean) {
            ensureStorage()
            // Writes the is_vip key that isVipOrDebug and isSubscribed read.
            appStore!!.putBoolean("is_vip", vip)
        }

        fun setFullscreenCountToday(fullscreenCountToday: Int) {
            ensureStorage()
            appStore?.putInt("fullscreen_count_today", fullscreenCountToday)
        }

        fun setLastFullscreenDate(time: String) {
            ensureStorage()
            appStore?.putString("last_fullscreen_date", time)
        }

        fun setFirstFullscreenTime(firstFullscreenTime: Long) {
            ensureStorage()
            appStore?.putLong("first_fullscreen_time", firstFullscreenTime)
        }

        /**
         * These private readers feed shouldShowFullscreenDialog. Unset keys and a missing store
         * give 0 or an empty string, which that method treats as no earlier launch.
         */
        private val fullscreenCountToday: Int
            get() {
                ensureStorage()
                return appStore?.getInt("fullscreen_count_today", 0) ?: return 0
            }

        private val lastFullscreenDate: String
            get() {
                ensureStorage()
                return appStore?.getString("last_fullscreen_date", "") ?: return ""
            }

        private val firstFullscreenTime: Long
            get() {
                ensureStorage()
                return appStore?.getLong("first_fullscreen_time", 0) ?: return 0

            }

        // 按首次时间与当天启动次数决定是否展示全屏弹窗
        fun shouldShowFullscreenDialog(): Boolean {
            // Trace with day 0 as the first call: launches 1 and 2 on day 0 return true and launch
            // 3 returns false. On each later day, launch 1 returns false because its count resets
            // to 1, launch 2 returns true, and launch 3 and beyond return false.
            Logger.debug("shouldShowFullscreenDialog", "start")
            val nowTime = System.currentTimeMillis()
            var fullscreenCountToday = fullscreenCountToday
            var firstFullscreenTime = firstFullscreenTime
            // A first time of 0 means it was never stored, so the first call ever records now and
            // uses it as day 0.
            if (firstFullscreenTime == 0L) {
                setFirstFullscreenTime(nowTime)
                firstFullscreenTime = nowTime
            }
            // today uses the same pattern and default zone as getDaysBetween, so comparing the
            // date strings tracks the same calendar days.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val today = simpleDateFormat.format(nowTime)
            // The stored date is read before any of the updates below. The later checks compare
            // against this earlier value, not the one just written.
            val lastFullscreenDate = lastFullscreenDate
            val daysBetween = getDaysBetween(firstFullscreenTime, nowTime)

            // A new calendar day with an earlier date on record resets the count to 1, stores
            // today and falls through. With a count of 1 the checks below do not return true on a
            // day after day 0.
            if (today != lastFullscreenDate && !TextUtils.isEmpty(lastFullscreenDate)) {
                Logger.debug("shouldShowFullscreenDialog", "启动不是同一天: $today != $lastFullscreenDate")
                fullscreenCountToday = 1
                setFullscreenCountToday(fullscreenCountToday)
                setLastFullscreenDate(today)
            } else if (today == lastFullscreenDate && daysBetween > 0) {
                setFullscreenCountToday(++fullscreenCountToday)
                setLastFullscreenDate(today)

                Logger.debug(
                    "shouldShowFullscreenDialog",
                    "与第一次启动相差天数: $daysBetween，是同天数的启动,次数：${fullscreenCountToday}"
                )
                return fullscreenCountToday == 2
            }

            // With daysBetween above 0, a count of 2 reaches this point only when no date was ever
            // recorded. The earlier branches handle every case with a stored date, and today then
            // differs from the empty string.
            if (daysBetween > 0 && fullscreenCountToday == 2) {
                Logger.debug(
                    "shouldShowFullscreenDialog",
                    "与第一次启动相差天数: $daysBetween，并且是不同天数的第二次启动"
                )
                if (today != lastFullscreenDate) {
                    return true
                }
            } else if (daysBetween == 0) {
                setLastFullscreenDate(today)
                setFullscreenCountToday(++fullscreenCountToday)
                Logger.debug(
                    "shouldShowFullscreenDialog",
                    "第一天启动次数: $fullscreenCountToday"
                )
                if (fullscreenCountToday == 1 || fullscreenCountToday == 2) {
                    return true
                }
            }
            return false
        }

        fun setLaunchCountToday(launchCountToday: Int) {
            ensureStorage()
            appStore?.putInt("launch_count_today", launchCountToday)
        }

        fun setLastLaunchDate(time: String) {
            ensureStorage()
            appStore?.putString("last_launch_date", time)
        }

        fun setFirstInstallTime(firstInstallTime: Long) {
            ensureStorage()
            appStore?.putLong("first_install_time", firstInstallTime)
        }

        /**
         * The private launch readers mirror the fullscreen ones, with the same 0 and empty-string
         * fallbacks, and are used only by shouldShowSubscriptionPage.
         */
        private val launchCountToday: Int
            get() {
                ensureStorage()
                return appStore?.getInt("launch_count_today", 0) ?: return 0
            }

        private val lastLaunchDate: String
            get() {
                ensureStorage()
                return appStore?.getString("last_launch_date", "") ?: return ""
            }

        private val firstInstallTime: Long
            get() {
                ensureStorage()
                return appStore?.getLong("first_install_time", 0) ?: return 0
            }

        // 非会员按安装天数与当天启动次数决定是否展示订阅页
        fun shouldShowSubscriptionPage(): Boolean {
            // When isVipOrDebug(false) is true (is_vip stored true, or the debug VIP flag set),
            // the method returns before touching any count or date, so those launches are not
            // counted.
            if (isVipOrDebug(false)) {
                return false
            }
            Logger.debug("shouldShowSubscriptionPage", "start")
            // Trace with day 0 as the first counted call: on day 0, launch 1 is false, launch 2
            // true and launch 3 false. On day 1, launch 1 is true and launch 2 false. On day 2,
            // launch 1 is true. From day 3 on, every launch is false.
            val nowTime = System.currentTimeMillis()
            var launchCountToday = launchCountToday
            var firstInstallTime = firstInstallTime
            // A first install time of 0 means never stored, so the first counted call records now
            // as day 0.
            if (firstInstallTime == 0L) {
                setFirstInstallTime(nowTime)
                firstInstallTime = nowTime
            }
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val today = simpleDateFormat.format(nowTime)
            val lastLaunchDate = lastLaunchDate
            val daysBetween = getDaysBetween(firstInstallTime, nowTime)

            // A new calendar day with an earlier date on record resets the count to 1 and stores
            // today. The day-1 and day-2 checks below then see a count of 1.
            if (today != lastLaunchDate && !TextUtils.isEmpty(lastLaunchDate)) {
                Logger.debug("shouldShowSubscriptionPage", "启动不是同一天: $today != $lastLaunchDate")
                launchCountToday = 1
                setLaunchCountToday(launchCountToday)
                setLastLaunchDate(today)
            } else if (today == lastLaunchDate && daysBetween > 0) {
                setLaunchCountToday(++launchCountToday)
                setLastLaunchDate(today)

                Logger.debug(
                    "shouldShowSubscriptionPage",
                    "与第一次启动相差天数: $daysBetween，是同天数的启动,次数：${launchCountToday}"
                )
                return false
            }

            // First launch on day 1: the reset above just set the count to 1, and today differs
            // from the date read before it, so this returns true.
            if (daysBetween == 1 && launchCountToday == 1) {
                Logger.debug("shouldShowSubscriptionPage", "与第一次启动相差天数: $daysBetween，并且是不同天数的第一次启动")
                if (today != lastLaunchDate) {
                    return true
                }
            } else if (daysBetween == 0) {
                setLastLaunchDate(today)
                setLaunchCountToday(++launchCountToday)
                Logger.debug("shouldShowSubscriptionPage", "第一天启动次数: $launchCountToday")
                if (launchCountToday == 2) {
                    return true
                }
            } else if (daysBetween == 2 && launchCountToday == 1) {
                Logger.debug("shouldShowSubscriptionPage", "与第一次启动相差天数: $daysBetween，并且是不同天数的第一次启动")
                if (today != lastLaunchDate) {
                    return true
                }
            }
            return false
        }

        // 是否显示splash guide
        fun setShowSplashGuide(show: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_show_splash_guide", show)
        }

        val isShowSplashGuide: Boolean
            get() {
                ensureStorage()
                // Both an unset key and a missing store read as true.
                return appStore?.getBoolean("key_show_splash_guide", true) ?: return true
            }

        fun setSplashGuideSwitch(enable: Boolean) {
            ensureStorage()
            appStore!!.putBoolean("KEY_SPLASH_GUIDE_SWITCH", enable)
        }

        fun isSplashGuideSwitch(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            // Returns defaultValue, true unless the caller passes otherwise, until
            // setSplashGuideSwitch stores a flag.
            return defaultStore!!.getBoolean("KEY_SPLASH_GUIDE_SWITCH", defaultValue)
        }

        fun setFullScreenNotify(time: Long) {
            ensureStorage()
            appStore?.putLong("key_full_screen_notify", time)
        }

        val fullScreenNotify: Long
            get() {
                ensureStorage()
                // An unset key and a missing store both give 999.
                return appStore?.getLong("key_full_screen_notify", 999) ?: return 999
            }

        fun setShowGuidanceItemHomeFirst(time: Long) {
            ensureStorage()
            appStore!!.putLong("is_show_guidance_item_home_first", time)
        }

        val isShowGuidanceItemHome: Boolean
            get() {
                ensureStorage()
                // An unset key reads 0, so the check below is true immediately.
                val time = defaultStore!!.getLong("is_show_guidance_item_home_first", 0L)
                // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an Int. Storing the
                // current time with setShowGuidanceItemHomeFirst makes this false for the next
                // seven days.
                return System.currentTimeMillis() - time > 7 * 24 * 60 * 60 * 1000
            }

        /**
         * Same pattern as setSaveSuccessUser: with no argument it writes false, while the reader
         * defaults to true.
         */
        fun setShowGuidanceBgHintFaceFirst(showGuidanceBgHint: Boolean = false) {
            ensureStorage()
            appStore!!.putBoolean("is_show_guidance_bg_hint_face_first", showGuidanceBgHint)
        }

        fun isShowGuidanceBgHintFaceFirst(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean("is_show_guidance_bg_hint_face_first", defaultValue)
        }

        /**
         * Same default mismatch as above, for the wait-background key.
         */
        fun setShowGuidanceWaitBgFaceFirst(showGuidanceWaitBg: Boolean = false) {
            ensureStorage()
            appStore!!.putBoolean("is_show_guidance_wait_bg_face_first", showGuidanceWaitBg)
        }

        fun isShowGuidanceWaitBgFaceFirst(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean("is_show_guidance_wait_bg_face_first", defaultValue)
        }

        fun setShowEffectGuide(show: Boolean) {
            ensureStorage()
            appStore?.putBoolean("show_effect_guide", show)
        }

        val isShowEffectGuide: Boolean
            get() {
                ensureStorage()
                // Unset reads true, but a missing store gives false.
                return appStore?.getBoolean("show_effect_guide", true) ?: false
            }

        fun setSwitchGuideStyle(switchGuideStyleSwitch: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_switch_guide_style", switchGuideStyleSwitch)
        }

        val isSwitchGuideStyle: Boolean
            get() {
                ensureStorage()
                return appStore?.getBoolean("key_switch_guide_style", false) ?: return false
            }

        fun setPackageLoadFailedUpload(loadFailedUpload: Boolean) {
            ensureStorage()
            appStore?.putBoolean("package_load_failed_upload", loadFailedUpload)

        }

        val isPackageLoadFailedUpload: Boolean
            get() {
                ensureStorage()
                return appStore?.getBoolean("package_load_failed_upload", false) ?: return false
            }

        fun setJsonSaveRecent(jsonString: String) {
            ensureStorage()
            appStore?.putString("json_save_recent", jsonString)
        }

        val jsonSaveRecent: String?
            get() {
                ensureStorage()
                // An empty string means nothing is stored. Null appears only if the store is
                // missing or getString returns null.
                return appStore?.getString("json_save_recent", "")
            }

        fun setJsonSaveDislike(jsonString: String) {
            ensureStorage()
            appStore?.putString("json_save_dislike", jsonString)
        }

        val jsonSaveDislike: String?
            get() {
                ensureStorage()
                return appStore?.getString("json_save_dislike", "")
            }

        fun setIsEditPageGuide(enable: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_edit_page_guide", enable)
        }

        val isEditPageGuide: Boolean
            get() {
                ensureStorage()
                return appStore?.getBoolean("key_edit_page_guide", true) ?: return true
            }

        fun setSaveBootPopup(saveBootPopup: Boolean) {
            ensureStorage()
            appStore?.putBoolean("save_boot_popup", saveBootPopup)
        }

        val isSaveBootPopup: Boolean
            get() {
                ensureStorage()
                // Uses appStore!!, so a missing store throws here instead of returning the false
                // default.
                return appStore!!.getBoolean("save_boot_popup", false)
            }

        fun setJsonSaveRoopImages(jsonString: String) {
            ensureStorage()
            appStore?.putString("json_save_roop_images", jsonString)
        }

        val jsonSaveRoopImages: String?
            get() {
                ensureStorage()
                return appStore?.getString("json_save_roop_images", "")
            }

        fun setCountCount(countCount: Int) {
            ensureStorage()
            appStore!!.putInt("count_count", countCount)
        }

        fun getCountCount(defaultValue: Int): Int {
            ensureStorage()
            return defaultStore!!.getInt("count_count", defaultValue)
        }

        fun setRoopAdCount(count: Int, isRawAdCount: Boolean = false) {
            ensureStorage()
            appStore?.putInt("roop_ad_count", count)
            // roop_ad_count is always overwritten. roop_ad_raw_count changes only when
            // isRawAdCount is true, so it keeps the last count that was marked raw.
            if (isRawAdCount) {
                appStore?.putInt("roop_ad_raw_count", count)
            }
        }

        /**
         * -1 means never stored.
         */
        val roopAdRawCount: Int
            get() {
                ensureStorage()
                return defaultStore!!.getInt("roop_ad_raw_count", -1)
            }

        /**
         * -1 means never stored.
         */
        val roopAdCount: Int
            get() {
                ensureStorage()
                return defaultStore!!.getInt("roop_ad_count", -1)
            }

        fun setPassiveLaunch(passiveLaunch: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_passive_launch", passiveLaunch)
        }

        fun setFirstOpenHome(firstOpenHome: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_first_open_home", firstOpenHome)
        }

        fun isFirstOpenHome(): Boolean {
            ensureStorage()
            // Reads key_first_open_home, the key written by setFirstOpenHome. setIsFirstOpenHome
            // writes a different key, is_first_open_home.
            return appStore?.getBoolean("key_first_open_home", false) ?: false
        }

        fun setCardStart(cardStart: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_card_start", cardStart)
        }

        val isCardStart: Boolean
            get() {
                ensureStorage()
                return appStore?.getBoolean("key_card_start", false) ?: return false
            }

        fun setShowGuideStyleSelect(show: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_show_guide_style_select", show)
        }

        val isShowGuideStyleSelect: Boolean
            get() {
                ensureStorage()
                return appStore?.getBoolean("key_show_guide_style_select", false)
                    ?: return false
            }

        fun setLaunchInitData(launchInitData: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_launch_init_data", launchInitData)
        }

        val isLaunchInitData: Boolean
            get() {
                ensureStorage()
                return appStore?.getBoolean("key_launch_init_data", false) ?: return false
            }

        /**
         * 是否展示模板名字
         */
        fun setShowTemplateName(show: Boolean) {
            ensureStorage()
            appStore!!.putBoolean("key_show_template_name", show)
        }

        fun isShowTemplateName(defaultValue: Boolean = false): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean("key_show_template_name", defaultValue)
        }

        /**
         * 打开分享页的次数
         */
        fun increaseSharePageOpenedTimes() {
            ensureStorage()
            // An unset counter reads 0, so the first call stores 1. The read goes through
            // defaultStore and the write through appStore, which is the same store.
            val oldValue = defaultStore!!.getInt("key_share_page_opened_times", 0)
            appStore?.putInt("key_share_page_opened_times", oldValue + 1)
        }

        val sharePageOpenedTimes: Int
            get() {
                ensureStorage()
                return defaultStore!!.getInt("key_share_page_opened_times", 0)
            }

        /**
         * ab_test 信息
          */
        fun setAbTestName(name: String) {
            ensureStorage()
            appStore!!.putString("ab_test_name", name)
        }

        val abTestName: String
            get() {
                ensureStorage()
                // The `?:` turns an unset or null value into an empty string, so callers never get
                // null.
                return defaultStore!!.getString("ab_test_name") ?: ""
            }

        fun setAbTestGroup(group: String) {
            ensureStorage()
            appStore!!.putString("ab_test_group", group)
        }

        val abTestGroup: String
            get() {
                ensureStorage()
                // Same empty-string fallback as abTestName.
                return defaultStore!!.getString("ab_test_group") ?: ""
            }

        fun setH5AdLink(h5AdLink: String?) {
            // A null link returns before ensureStorage, leaving any stored link unchanged.
            h5AdLink ?: return
            ensureStorage()
            appStore?.putString("h5_ad_link", h5AdLink)
        }

        /**
         * A null argument leaves any stored link in place.
         */
        fun setInsLink(insLink: String?) {
            insLink ?: return
            ensureStorage()
            appStore?.putString("ins_link", insLink)
        }

        /**
         * Null when nothing is stored.
         */
        val insLink: String?
            get() {
                ensureStorage()
                // One-argument getString, so the value for an unset key comes from IStorage.
                return appStore?.getString("ins_link")
            }

        fun saveFollowedIns() {
            // The insLink getter runs ensureStorage, so appStore is set before the write below. A
            // null link records nothing.
            val insLink = insLink ?: return
            appStore?.putString("followed_ins", insLink)
        }

        fun shouldFollowIns(): Boolean {
            // Reading insLink first also runs ensureStorage, which the appStore read on the next
            // line depends on.
            val insLink = insLink
            val followedIns = appStore?.getString("followed_ins")
            Logger.debug("SocialLink", "shouldFollowedIns: insLink = $insLink, followedLink = $followedIns")
            // True when a link exists that differs from the one last recorded by saveFollowedIns.
            // If the stored link is "a" and followed_ins is "a", the result is false. Storing "b"
            // as the link makes it true until saveFollowedIns runs again.
            return !insLink.isNullOrEmpty() && insLink != followedIns
        }

        fun setTiktokLink(tiktokLink: String?) {
            tiktokLink ?: return
            ensureStorage()
            appStore?.putString("tiktok_link", tiktokLink)
        }

        fun setTiktokSns(tiktokSns: String?) {
            tiktokSns ?: return
            ensureStorage()
            appStore?.putString("tiktok_sns", tiktokSns)
        }

        val tiktokLink: String?
            get() {
                ensureStorage()
                return appStore?.getString("tiktok_link")
            }

        val tiktokSns: String?
            get() {
                ensureStorage()
                return appStore?.getString("tiktok_sns")
            }

        fun saveFollowedTiktok() {
            // Same rule as saveFollowedIns: the getter initializes the store, and a null link
            // records nothing.
            val tiktokLink = tiktokLink ?: return
            appStore?.putString("followed_tiktok", tiktokLink)
        }

        fun shouldFollowTiktok(): Boolean {
            val tiktokLink = tiktokLink
            val followedTiktok = appStore?.getString("followed_tiktok")
            Logger.debug("SocialLink", "shouldFollowedTiktok: tiktokLink = $tiktokLink, followedLink = $followedTiktok")
            // Same rule as shouldFollowIns, using tiktokLink and followed_tiktok.
            return !tiktokLink.isNullOrEmpty() && tiktokLink != followedTiktok
        }

        fun setTestDownloadUrl(url: String?) {
            ensureStorage()
            // Unlike the link setters above, a null url is passed to the store rather than
            // skipped.
            appStore?.putString("test_download_url", url)
        }

        val testDownloadUrl: String?
            get() {
                ensureStorage()
                return appStore?.getString("test_download_url")
            }

        /**
         * Same pattern as setSaveSuccessUser: with no argument it writes false, while the matching
         * reader defaults to true.
         */
        fun setCountryCodeUserFirstOpenTemplate(countryCodeUserFirstOpenTemplate: Boolean = false) {
            ensureStorage()
            appStore!!.putBoolean(
                "is_country_code_user_first_open_template",
                countryCodeUserFirstOpenTemplate
            )
        }

        fun isCountryCodeUserFirstOpenTemplate(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean(
                "is_country_code_user_first_open_template",
                defaultValue
            )
        }

        /**
         * Same default mismatch, for the ads key.
         */
        fun setCountryCodeUserFirstOpenAds(countryCodeUserFirstOpenAds: Boolean = false) {
            ensureStorage()
            appStore!!.putBoolean(
                "is_country_code_user_first_open_ads",
                countryCodeUserFirstOpenAds
            )
        }

        fun isCountryCodeUserFirstOpenAds(defaultValue: Boolean = true): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean(
                "is_country_code_user_first_open_ads",
                defaultValue
            )
        }

        /**
         * 切换语言逻辑
         */
        fun setChooseLanguageDone() {
            ensureStorage()
            // Writes false under the key that isChooseLanguageFirst reads. That key defaults to
            // true, so the first-choice state ends after one call.
            appStore!!.putBoolean("is_choose_language_first", false)
        }

        fun isChooseLanguageFirst(): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean("is_choose_language_first", true)
        }

        fun setHistorySearch(history: String) {
            ensureStorage()
            defaultStore!!.putString("history_search", history)
        }

        fun setDeeplinkResId(resId: String) {
            ensureStorage()
            defaultStore!!.putString("deeplink_resid", resId)
        }

        fun getDeeplinkResId(defaultValue: String): String? {
            ensureStorage()
            // Returns defaultValue when no resource id has been stored.
            return defaultStore!!.getString("deeplink_resid", defaultValue)
        }

        fun setDeeplinkTime(time: Long) {
            ensureStorage()
            defaultStore!!.putLong("deeplink_time", time)
        }

        fun getDeeplinkTime(time: Long): Long {
            ensureStorage()
            // The argument is the default, returned when no deeplink time has been stored.
            return defaultStore!!.getLong("deeplink_time", time)
        }

        fun setAppRemoteHost(remoteHost: String) {
            ensureStorage()
            appStore?.putString("app_remote_host", remoteHost)
        }

        fun getAppRemoteHost(): String {
            ensureStorage()
            // Both an unset key and a missing store give an empty string.
            return appStore?.getString("app_remote_host", "") ?: return ""
        }

        fun setShowSubscribeExportDialog(show: Boolean) {
            ensureStorage()
            appStore?.putBoolean("show_subscribe_export_dialog", show)
        }

        fun isShowSubscribeExportDialog():Boolean{
            ensureStorage()
            // Uses appStore!!, defaulting to true when unset.
            return appStore!!.getBoolean("show_subscribe_export_dialog", true)
        }

        fun enableFaceRelateTemplateTag(){
            ensureStorage()
            // Always writes the string "1", not a boolean. Nothing in this class clears it.
            appStore!!.putString("key_use_face_relate_template_tag", "1")
        }

        fun saveDiversionFilmoraBean(bean: DiversionFilmoraBean) {
            // Goes straight to StorageSdk.getStorage() without ensureStorage, so the bean is kept
            // in the SDK's default store even when the other members use the named "app_config"
            // store.
            StorageSdk.getStorage().putParcelable("key_switch_filmora_switch", bean)
        }

       fun getDiversionFilmoraBean(): DiversionFilmoraBean? {
           // Reads from the same default store that saveDiversionFilmoraBean writes to, not from
           // defaultStore.
           return StorageSdk.getStorage().getParcelable("key_switch_filmora_switch", DiversionFilmoraBean::class.java)
        }

        fun setEventProcessSwitchDeviceLevel(level: Int){
            ensureStorage()
            appStore?.putInt("event_process_switch_deviceLevel", level)
        }

        fun isDefaultGroupFixed(): Boolean {
            ensureStorage()
            // Both an unset key and a missing store read as true.
            return appStore?.getBoolean("key_default_group_fixed", true) ?:true
        }
        fun setDefaultGroupFixed(defaultFixed: Boolean){
            ensureStorage()
            appStore?.putBoolean("key_default_group_fixed", defaultFixed)
        }

        fun setGoogleDynamicFloor(productID:Double){
            ensureStorage()
            appStore?.putDouble("google_dynamic_floor", productID)
        }

        /**
         * It returns 0.01 when unset.
         */
        fun getGoogleDynamicFloor(): Double {
            ensureStorage()
            // The `!!` after the safe call throws if the store is missing, instead of returning
            // the 0.01 default.
            return appStore?.getDouble("google_dynamic_floor",0.01)!!
        }

        fun setBidRvTemplateNum(productID:Int){
            ensureStorage()
            appStore?.putInt("bid_rv_template_num", productID)
        }

        fun getBidRvTemplateNum(): Int {
            ensureStorage()
            // Falls back to 1 when unset. A missing store throws, as in getGoogleDynamicFloor.
            return appStore?.getInt("bid_rv_template_num", 1)!!
        }
        /**
         * 设置是否需要延迟订阅模板。
         * @param needDelayRequest 表示是否需要延迟订阅模板的布尔值，true表示需要延迟，false表示不需要延迟。
         */
        fun setNeedDelaySubscribeTemplate(needDelayRequest :Boolean) {
            ensureStorage()
            appStore?.putBoolean("need_delay_subscribe_template",needDelayRequest)
        }

        val shouldDelaySubscribeTemplate: Boolean
            get() {
                ensureStorage()
                // Uses appStore!!, defaulting to false when unset.
                return appStore!!.getBoolean("need_delay_subscribe_template", false)
            }

        fun setIsFirstEnterApp(firstOpen: Boolean) {
            ensureStorage()
            appStore!!.putBoolean("sp_key_first_enter_app", firstOpen)
        }

        fun getIsFirstEnterApp(): Boolean {
            ensureStorage()
            // Reads true until setIsFirstEnterApp(false) is stored.
            return appStore!!.getBoolean("sp_key_first_enter_app", true)
        }

        fun setAigcCreationAction(index: Int) {
            ensureStorage()
            appStore?.putInt("key_aigc_creation_action", index)
        }

        fun setIsGiftboxSubscribeDialogShown(shown: Boolean) {
            ensureStorage()
            appStore?.putBoolean("key_giftbox_Subscribe_dialog_shown", shown)
        }
        fun getIsGiftboxSubscribeDialogShown(): Boolean {
            ensureStorage()
            // Both an unset key and a missing store read as false.
            return appStore?.getBoolean("key_giftbox_Subscribe_dialog_shown",false)?: false
        }

        fun setFilmoraGoDiversion(data :String?) {
            ensureStorage()
            // A null value is passed to the store as is.
            appStore?.putString("Filmora_go_diversion",data)
        }

        /**
         * Layout of the paywall (VibeSubscribeActivity): 0 weekly/monthly, 1 trial/yearly (default),
         * 2 weekly/yearly with the discount shown.
         */
        fun shouldShowGuidanceItemHome(): Int {
            ensureStorage()
            return defaultStore!!.getInt("guidance_item_home", 1)
        }

        /** JSON of DislikeData, the ids of the templates the user disliked; "" when none. */
        var dislikeTemplates: String
            get() {
                ensureStorage()
                // The `?:` guarantees a non-null string, so an empty string covers both an unset
                // key and a null from getString.
                return defaultStore!!.getString("dislike_templates", "") ?: ""
            }
            set(value) {
                ensureStorage()
                // Skips the write, with no error, if the store were missing.
                appStore?.putString("dislike_templates", value)
            }

        /** Whether the notice statements (terms and privacy consent) are still to be accepted. */
        fun shouldShowNoticeDialog(): Boolean {
            ensureStorage()
            // Reads true until setShowNoticeDialog(false) is stored.
            return defaultStore!!.getBoolean("show_notice_dialog", true)
        }

        fun setShowNoticeDialog(show: Boolean) {
            ensureStorage()
            appStore?.putBoolean("show_notice_dialog", show)
        }

        /** Whether the user holds a subscription (the stored is_vip); default when never stored. */
        fun isSubscribed(default: Boolean): Boolean {
            ensureStorage()
            return defaultStore!!.getBoolean("is_vip", default)
        }

        /** The search history as setHistorySearch stored it (JSON), empty when none. */
        fun getHistorySearch(): String? {
            ensureStorage()
            return defaultStore!!.getString("history_search", "")
        }

        /**
         * Picks the store the first time it is called: StorageSdk's default store when
         * Environment2.useDefaultStorage() is true, otherwise the named store "app_config". Later
         * calls find defaultStore non-null and return, so the choice is fixed for the rest of the
         * process, even if Environment2 would answer differently later. Accessors that use `!!`
         * depend on this having run first.
         */
        @SuppressLint("CommitPrefEdits")
        private fun ensureStorage() {
            if (defaultStore == null) {
                defaultStore =
                    if (Environment2.useDefaultStorage()) StorageSdk.getStorage() else StorageSdk.getNamedStorage(
                        "app_config"
                    )
                // appStore gets the same object, which is why setters can write through appStore
                // while getters read through defaultStore.
                appStore = defaultStore
            }
        }

        //一周及一个月的订阅弹窗关闭情况
        fun setWeekAndMonthSubscribeClose(id: Int) {
            ensureStorage()
            appStore?.putInt("week_and_month_subscribe_close", id)
        }
        /**
         * It returns 0 when unset.
         */
        fun getWeekAndMonthSubscribeClose(): Int {
            ensureStorage()
            // Reads 0 until setWeekAndMonthSubscribeClose has stored a value.
            return defaultStore!!.getInt("week_and_month_subscribe_close", 0)
        }

    }
    /**
     * Holds the single instance. The JVM creates the object once, the first time it is accessed.
     */
    private object InstanceHolder {
        val instance = AppPreferences()
    }
}
