/*
 * Shows one ad from a configured list of scene ids, picking the one with the highest revenue,
 * while a loading dialog stays on screen. setSceneIdList fills the list that preloadAds and
 * showAds both read. showAds suspends until an ad closes or fails to show, or no ad can be shown,
 * and returns whether one was shown. Its finally block then dismisses the dialog. The dialog and
 * the fallback job are single fields shared by every call, and AdLoadCallback reads and cancels
 * that job.
 */
package com.lanbetec.activity.aigcroop

import ads.AdCallback
import ads.AdManager
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.base.AppPreferences
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.scene.AdScene
import gallery.R
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object AigcRoopRedrawGlobalBidding {
    private const val TAG = "AigcRoopRedrawGlobalBidding"
    /**
     * Set only while the top scene loads: it is a 10 s timer that AdLoadCallback checks, cancels
     * and nulls.
     */
    private var showAdJob: Job? = null
    private var loadingDialog: Dialog? = null
    /**
     * Looked up from the current dialog on each access.
     */
    private val loadIv: LottieAnimationView?
        get() = loadingDialog?.findViewById(R.id.animation_view)

    private fun dismissDialog() {
        try {
            loadingDialog?.dismiss()
            // Runs before loadingDialog is nulled, because loadIv finds the view through that
            // field.
            loadIv?.cancelAnimation()
        } catch (e: Exception) {
            // ignore
        }
        // Clearing the field makes the next showLoadingDialog build a new dialog.
        loadingDialog = null
    }

    private fun showLoadingDialog(context: Context) {
        if (loadingDialog == null) {
            loadingDialog = Dialog(context, R.style.LoadingDialogTheme)
            loadingDialog!!.setContentView(R.layout.layout_loading)
            // Back press cannot close the dialog; only dismissDialog removes it.
            loadingDialog!!.setCancelable(false)
        }
        try {
            loadingDialog?.show()
            loadIv?.playAnimation()
        } catch (e: Exception) {
            // ignore
        }
    }

    private val sceneIdList = mutableListOf<String>()

    fun setSceneIdList(idList: List<String>) {
        sceneIdList.clear()
        // Replaces, not appends: old ids are dropped.
        sceneIdList.addAll(idList)
    }

    fun preloadAds() {
        // VIP or debug users get no ad loads.
        if (AppPreferences.isVipOrDebug(false)) return
        sceneIdList.forEach {
            if (!AdManager.isReady(it)) {
                AdManager.load(it, null)
            }
        }
    }

    suspend fun showAds(activity: FragmentActivity): Boolean {
        withContext(Dispatchers.Main) {
            // The dialog is skipped for a destroyed activity, but the ad lookup still goes ahead.
            if (!activity.isActivityDestroyed()) {
                showLoadingDialog(activity)
            }
        }
        val ret = try { suspendCancellableCoroutine<Boolean> { continuation ->
            continuation.invokeOnCancellation { }
            val list = AdManager.getMaxRevenueAds(sceneIdList)
            if (list.isNullOrEmpty()) {
                Logger.debug(TAG, "querySceneMaxRevenueInfo list isNullOrEmpty")
                // Resumes false at once, then starts loads so that a later call may find ready
                // ads.
                continuation.resume(false)
                // 再加载一次广告
                preloadAds()
            } else {
                // With revenues 0.5 for a and 0.8 for b, b is chosen and a becomes otherSceneId.
                val max = list.maxByOrNull { it.revenue }!!
                val maxPriceSceneId = max.sceneId
                // Needs an id other than the top one; first throws NoSuchElementException if every
                // id equals it.
                val otherSceneId = sceneIdList.first { it != maxPriceSceneId }
                Logger.debug(
                    TAG,
                    "querySceneMaxRevenueInfo maxPriceSceneId=$maxPriceSceneId,otherSceneId=$otherSceneId"
                )
                // Loads the runner-up so that it can serve as the timer's fallback.
                if (!AdManager.isReady(otherSceneId)) AdManager.load(otherSceneId, null)
                if (AdManager.isReady(maxPriceSceneId)) {
                    requestAd(maxPriceSceneId, continuation)
                } else {
                    Logger.debug(
                        TAG, "checkAdCanShowBySceneId failed:sceneId=$maxPriceSceneId"
                    )
                    showAdJob = activity.lifecycleScope.launch {
                        // If no successful top-scene load cancels the job within 10000 ms, the
                        // runner-up is shown if it is ready, and otherwise the result is false.
                        delay(10000)
                        if (isActive) {
                            if (continuation.isActive && AdManager.isReady(otherSceneId)) {
                                requestAd(otherSceneId, continuation)
                            } else if (continuation.isActive) {
                                continuation.resume(false)
                            }
                        }
                    }
                    // A load that fails changes nothing here, so the timer decides the result.
                    AdManager.load(
                        maxPriceSceneId,
                        AdLoadCallback(maxPriceSceneId, continuation),
                    )
                }
            }
        } } finally {
            // NonCancellable lets the dismissal run even when the caller was cancelled, and Main
            // is used because it touches the dialog.
            withContext(NonCancellable + Dispatchers.Main) {
                dismissDialog()
            }
        }
        return ret
    }

    private fun requestAd(sceneId: String, continuation: CancellableContinuation<Boolean>) {
        Logger.debug(TAG, "showAd sceneId=$sceneId")
        AdManager.show(sceneId, AdShowCallback(continuation))
    }


    /**
     * Resumes with whether onAdShown fired, once the ad closes or fails to show; the isActive
     * checks stop a second resume.
     */
    private class AdShowCallback(private val cont: CancellableContinuation<Boolean>) : AdCallback {
        private var result: Boolean = false
        override fun onAdShown() {
            result = true
        }

        override fun onAdClicked() {
        }

        override fun onAdClosed() {
            if (cont.isActive) {
                cont.resume(result)
            }
        }

        override fun onAdShowFailed() {
            if (cont.isActive) {
                cont.resume(result)
            }
        }
    }

    private class AdLoadCallback(
        private val sceneId: String,
        private val cont: CancellableContinuation<Boolean>,
    ) : AdScene.LoadResultListener {

        override fun onResult(scene: AdScene, success: Boolean) {
            Logger.debug(TAG, "onAdLoadResult sceneId=$sceneId, success=$success")
            if (success) {
                // Shows the ad only while the fallback job is still pending. Otherwise it resumes
                // false if nothing has resumed yet and the fallback job did not run to its end.
                if (showAdJob?.isActive == true && cont.isActive && AdManager.isReady(sceneId)) {
                    requestAd(sceneId, cont)
                } else if (cont.isActive && showAdJob?.let { it.isCompleted && !it.isCancelled } != true) {
                    cont.resume(false)
                }
                // Stops the timer after any successful load, whether or not the ad was shown.
                showAdJob?.cancel()
                showAdJob = null
            }
        }
    }

}
