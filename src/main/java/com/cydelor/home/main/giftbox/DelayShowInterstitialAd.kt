/*
 * Shows an interstitial ad one second after a loading dialog appears, or requests a load when no
 * ad is ready. delayShow checks readiness, shows or reuses the loading dialog and posts
 * showAfterDelay to a main-looper handler. showAfterDelay dismisses the dialog and hands the scene
 * to AdManager along with a fallback scene. The shared instance keeps one handler and one dialog
 * across calls, and release clears both along with any pending show.
 */
package com.cydelor.home.main.giftbox

import android.app.Activity
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import ads.AdCallback
import ads.AdManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.base.view.LoadingDialog
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.scene.AdScene

class DelayShowInterstitialAd {
    // region 静态方法
    companion object {
        private var instance: DelayShowInterstitialAd? = null

        /**
         * Lazily creates one shared instance on the first call; later calls return the same
         * object, with its dialog and handler.
         */
        fun getInstance(): DelayShowInterstitialAd {
            if (instance == null) {
                instance = DelayShowInterstitialAd()
            }
            return instance!!
        }

        /**
         * Runs on the main looper after the delay. If the activity has gone away, the dialog is
         * left as it is and no ad is shown.
         */
        private fun showAfterDelay(
            activity: BaseEditActivity,
            owner: DelayShowInterstitialAd,
            sceneId: String,
            simpleAdShowListener: AdCallback
        ) {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            owner.dismissLoadingDialog()
            AdManager.show(sceneId, simpleAdShowListener, fallbackSceneId = "134")
        }
    }
    // endregion

    // region  成员变量
    private var TAG = "DelayShowInterstitialAd"
    private var handler = Handler(Looper.getMainLooper())

    private var loadingDialog: LoadingDialog? = null
    // endregion

    // region 生命周期
    fun release() {
        dismissLoadingDialog()
        // A null token removes every pending callback, so a show that delayShow posted and that
        // has not yet run is dropped.
        handler.removeCallbacksAndMessages(null)
        loadingDialog = null
    }

    private fun dismissLoadingDialog() {
        try {
            // The dialog's context is unwrapped one level. With no dialog, or with a context that
            // is not a ContextWrapper, nothing is dismissed.
            val baseContext = (loadingDialog?.context as? ContextWrapper)?.baseContext
            if (baseContext == null) {
                return
            }
            if (
                baseContext is Activity
                && baseContext.isFinishing
                && baseContext.isDestroyed
            ) {
                return
            }
            if (loadingDialog!=null && loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // endregion

    // region 方法

    /**
     * 方法概述：延时显示广告，无广告则重新加载广告
     */
    fun delayShow(
        activity: BaseEditActivity,
        simpleAdShowListener: AdCallback,
        onAdLoadListener: AdScene.LoadResultListener,
        sceneCode: String?
    ): Boolean {
        // Returns false before any ad work for VIP or debug users, so callers treat this the same
        // as no ad being available.
        if (AppPreferences.isVipOrDebug(false)) {
            return false
        }
        // A null or empty scene code falls back to scene "17".
        val  sceneId = if (sceneCode.isNullOrEmpty()) "17" else sceneCode
        var isPlutusAdAvailable = false

        if (AdManager.isEnabled(sceneId)) {
            // The ad counts as available when the scene is enabled and either it or fallback scene
            // "134", which showAfterDelay also passes, is ready.
            isPlutusAdAvailable = AdManager.isReady(sceneId) || AdManager.isReady("134")
        }
        Logger.debug(TAG, "delayShow canShow:$isPlutusAdAvailable")
        if (isPlutusAdAvailable) {
            // 若条件满足，展示 loading 框
            if (loadingDialog == null) {
                val dialog = LoadingDialog(activity)
                if (!activity.isActivityDestroyed() && !activity.isFinishing) {
                    dialog.show()
                }
                // Kept even when it was not shown, so later calls reuse the same dialog.
                loadingDialog = dialog

                // loading框展示后隔一段时间再展示广告page广告位
            } else {
                if (!activity.isActivityDestroyed() && !activity.isFinishing) {
                    loadingDialog?.show()
                }
            }
            // The 1000 ms delay keeps the loading dialog on screen for one second before the ad.
            // The posted runnable holds the activity until it runs or release is called.
            handler.postDelayed(
                {
                    showAfterDelay(
                        activity, this,
                        sceneId, simpleAdShowListener
                    )
                },
                1000
            )
        } else {
            // When the scene is disabled or nothing is ready, a load starts only if the primary
            // scene is not already ready; the result goes to onAdLoadListener.
            if (!AdManager.isReady(sceneId)){
                AdManager.load(sceneId, onAdLoadListener)
            }
        }
        // True means the delayed show was scheduled.
        return isPlutusAdAvailable
    }

    // endregion
}
