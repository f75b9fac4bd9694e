/*
 * Shows a rewarded ad for the gift box on request. If the ad is already loaded it is shown at
 * once; if not, a load starts, a loading dialog appears, and one retry runs five seconds later.
 * All callers share one instance, so they share its main-thread handler and its single loading
 * dialog. Calling release cancels queued retries and drops the dialog, so the next call builds a
 * fresh dialog.
 */
package com.cydelor.home.main.giftbox

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import ads.AdCallback
import ads.AdManager
import app.tracking2.EventTracker
import com.cydelor.base.AppPreferences
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.base.view.LoadingDialog
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.home.HomeStringRes
import com.cydelor.plutussdk.scene.AdScene
import toast.ToastUtil
import report.ErrorReporter

class DelayShowRewardedAd {

    /**
     * Created lazily on first request and reused by every later caller.
     */
    companion object {
        private var instance: DelayShowRewardedAd? = null

        fun getInstance(): DelayShowRewardedAd {
            if (instance == null) {
                instance = DelayShowRewardedAd()
            }
            return instance!!
        }
    }

    /**
     * Bound to the main looper, so the delayed retry runs on the UI thread, where it can touch
     * dialogs and show toasts.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Built with the activity from the first call that had to wait, then reused, so later calls
     * only show it again.
     */
    private var loadingDialog: LoadingDialog? = null

    fun release() {
        dismissLoading()
        // A null token removes every pending callback, including retries queued by earlier calls.
        handler.removeCallbacksAndMessages(null)
        loadingDialog = null
    }

    /**
     * Returns true only when the ad was ready and shown at once. Returns false when offline, for
     * VIP or debug, or when a load was started and the outcome is left to the delayed retry.
     */
    fun showAd(
        activity: FragmentActivity,
        currentScenes: String,
        simpleAdShowListener: AdCallback,
        onAdLoadListener: AdScene.LoadResultListener,
    ): Boolean {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, activity.getString(HomeStringRes.network_error))
            ErrorReporter.report(9, currentScenes)

            return false
        }

        // VIP or debug users skip the ad entirely, with no toast.
        if (AppPreferences.isVipOrDebug(false)) {
            return false
        }

        val isReady = AdManager.isReady("4")
        val canShow = isReady
        if (isReady) {
            if (AdManager.isReady("4")) {
                AdManager.show("4", simpleAdShowListener)
            }
        } else {
            // Each not-ready call starts a load and queues its own retry, so two quick calls give
            // two retries. The dialog is not shown on a destroyed or finishing activity, whose
            // window can no longer host it.
            AdManager.load("4", onAdLoadListener)
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(activity)
                if (!activity.isActivityDestroyed() && !activity.isFinishing) {
                    loadingDialog?.show()
                }
            } else {
                if (!activity.isActivityDestroyed() && !activity.isFinishing) {
                    loadingDialog?.show()
                }
            }

            // Give the ad five seconds to load before trying again
            handler.postDelayed(
                { showAdAfterDelay(simpleAdShowListener) },
                5000,
            )
        }

        return canShow
    }

    /**
     * Runs once, five seconds after a not-ready call. It shows the ad if the load has finished by
     * then; otherwise it shows a toast through the application context, since the activity may be
     * gone. The loading dialog is hidden in both cases.
     */
    private fun showAdAfterDelay(
        simpleAdShowListener: AdCallback,
    ) {
        val isReady = AdManager.isReady("4")
        if (isReady) {
            if (AdManager.isReady("4")) {
                AdManager.show("4", simpleAdShowListener)
            }
        } else {
            ToastUtil.show(
                AppContext.get(),
                AppContext.get().getString(HomeStringRes.network_error_init_success)
            )
            EventTracker.logEventWithParam("network_error_show", "function", "giftbox")
        }

        dismissLoading()
    }

    /**
     * Only hides the dialog; the object is kept for reuse until release.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
    }
}
