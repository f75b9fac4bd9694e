/*
 * Reacts to picks in the language dialog. A non-empty code that differs from currentLanguage is
 * saved and reported to analytics, then PageStateTracker.step is set to 1 and the app navigates to
 * "/home/test". Picking the current language sets step 2 and shows a toast two seconds later. A
 * null or empty code does nothing, and closing the dialog only logs an event when tracking is
 * enabled.
 */
package com.cydelor.home.main

import android.os.Bundle
import android.text.TextUtils
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.ChannelInfo
import com.cydelor.base.Environment2
import com.cydelor.base.PageStateTracker
import com.cydelor.base.dialog.LanguageDialog
import com.cydelor.base.util.navigate
import com.cydelor.common.utils.Logger
import com.cydelor.home.HomeStringRes
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CommendData
import app.tracking2.EventTracker
import toast.ToastUtil
import java.util.Locale

internal class LanguageSelectListener(
    private val currentLanguage: String,
    private val activity: HomeActivity
) : LanguageDialog.LanguageSelectListener {
    override fun onLanguageSelected(language: String?, code: String?) {
        if (!TextUtils.isEmpty(code) && code != currentLanguage) {
            if (!TextUtils.isEmpty(language) && code != currentLanguage) {
                AppPreferences.setLanguageName(language!!)
            }
            ChannelInfo.setDefaultLanguage(code!!)
            Logger.debug("FirebaseAnalytics", "language = $code")
            // The stored language code is reported, falling back to the device locale's language
            // when nothing is stored; for example, an empty preference on a French device yields
            // "fr".
            var languageCode = AppPreferences.getLanguageCode("")
            if (languageCode.isNullOrEmpty()) {
                languageCode = Locale.getDefault().language
            }
            // The user property is pushed only when the tracker reports ready; otherwise the
            // selection still goes ahead without it.
            if (UniversalTracker.getInstance().isReady()) {
                val data = CommendData().apply {
                    exeCommend = "add_user_property"
                    commendData = Bundle().apply {
                        putString("language", languageCode)
                    }
                }
                UniversalTracker.getInstance().exeCommend("FireBase", data)
            }
            // The code "eo" is logged as "en"; every other code is logged unchanged.
            val lang = if (code == "eo") "en" else code
            EventTracker.logEventWithParam(
                "main_language_select", "cause", lang.toString()
            )
            PageStateTracker.step = 1
            ArouterHolder.getInstance().build("/home/test").navigate(activity, true)
        } else if (!TextUtils.isEmpty(code) && code == currentLanguage) {
            PageStateTracker.step = 2
            // The toast is skipped entirely if the activity's handler is null.
            activity.mHandler?.postDelayed({ showLanguageToast(activity) }, 2000)
        }
    }

    override fun onClose() {
        if (Environment2.isTrackingEnabled) {
            EventTracker.logEvent("home_language_close")
        }
    }

    private fun showLanguageToast(activity: HomeActivity) {
        activity.let {
            ToastUtil.show(
                it, it.resources.getString(HomeStringRes.languageChanged)
            )
        }
    }
}
