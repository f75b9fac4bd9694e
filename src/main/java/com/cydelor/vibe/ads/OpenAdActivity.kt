/*
 * Shows the open ad for position 2 after a one-second splash, or finishes at once when that ad is
 * not ready. Either path turns open ads off in AdManager. Once the ad is shown, the activity stays
 * open until the callback reports a close or a failed show.
 */
package com.cydelor.vibe.ads

import ads.AdCallback
import ads.AdManager

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.mivii.mvlite.editor.R
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdShowParam
import app.tracking2.EventTracker

class OpenAdActivity : BaseEditActivity() {
    private var mAdView: View? = null
    private var mAdPosition = "2"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is added before super.onCreate and setContentView so the window is
        // fullscreen from the start.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        mAdView = null
        setContentView(R.layout.activity_open_ad)
        // The delay runs on the base class handler; with the safe call, nothing is scheduled when
        // that handler is null.
        mHandler?.postDelayed({
            showAdOrFinish(this)
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun showAdOrFinish(activity: OpenAdActivity) {
        if (AdManager.isReady(activity.mAdPosition)) {
            showAd()
        } else {
            AdManager.setOpenAdEnabled(false)
            activity.finish()
        }
    }

    private fun showAd() {
        // The splash image is hidden first so it is not left under the ad.
        findViewById<View>(R.id.splash_image_view).visibility = View.GONE
        val param = AdShowParam()
        param.setCancelable(false)
        // These keys go to the ad SDK: non-cancelable, gradient start and end colors, radius 26, a
        // text color and the native ad icon.
        param.put(
            "ActionViewClr", intArrayOf(
                resources.getColor(R.color.gradient_start),
                resources.getColor(R.color.gradient_end)
            )
        )
        param.put("ActionViewRadius", 26f)
        param.put("NativeAdIcon", R.drawable.icon_native_ad)
        param.put("ActionViewTextClr", resources.getColor(R.color.dialog_confirm_text))
        AdManager.show(mAdPosition, adListener, param = param)
        AdManager.setOpenAdEnabled(false)
    }

    /**
     * Initialized during construction, well before the delayed showAd runs, so it is ready when
     * passed to AdManager.show.
     */
    private var adListener: AdCallback = object : AdCallback {
        override fun onAdClicked() {}
        override fun onAdShown() {
            Logger.debug("OpenAdActivity", "onAdShown")
            // Marks the open ad as shown and logs open_ad_show without finishing.
            LaunchHelper.getInstance()?.setOpenAdShow(true)
            EventTracker.logEvent("open_ad_show")
        }

        // A failed show and a close both finish the activity, while onAdShown leaves it open.
        override fun onAdShowFailed() {
            Logger.debug("OpenAdActivity", "onAdShowFailed")
            finish()
        }

        override fun onAdClosed() {
            finish()
        }
    }

    companion object {
        private const val sceneIdKey = "sceneId"
    }
}
