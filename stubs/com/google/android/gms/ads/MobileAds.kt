// Stand-in for Google Mobile Ads (Admob and Ad Manager), com.google.android.gms.ads: the SDK's
// start, its listener and error types, the banner view and the price callback. A stand-in ad loads
// at once (on the main thread), shows a grey view or a full-screen page with the word "Ad" and a
// "Close" button, and reports load, impression (with its price), click, close and reward.
package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    /** The price every stand-in ad reports: 2.0 dollars per thousand impressions. */
    const val STAND_IN_ECPM = 2.0
    internal val main = Handler(Looper.getMainLooper())

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        main.post { listener.onInitializationComplete() }
    }

    /** The stand-in's price of one impression. */
    internal fun adValue() = AdValue((STAND_IN_ECPM * 1000).toLong())

    /** A grey box with the word "Ad"; a click on it is an ad click. */
    internal fun adView(context: Context, onClick: () -> Unit): View = TextView(context).apply {
        text = "Ad"
        tag = "stand_in_ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD))
        setTextColor(Color.BLACK)
        setOnClickListener { onClick() }
    }

    /** A full-screen page with "Ad" and a "Close" button; closing it ends the ad. */
    internal fun showFullScreen(activity: Activity, onClick: () -> Unit, onClose: () -> Unit) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val page = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        page.addView(adView(activity, onClick), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        page.addView(Button(activity).apply {
            text = "Close"
            tag = "stand_in_ad_close"
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setContentView(page)
        dialog.setCancelable(false)
        dialog.setOnDismissListener { onClose() }
        dialog.show()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

/** The revenue of one impression in micros of a dollar. */
class AdValue(val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

/** A banner (or MREC, or native) view ad: loads at once, shows the "Ad" box once attached. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adSize: AdSize = AdSize.BANNER
    var adListener: AdListener? = null
    var onPaidEventListener: OnPaidEventListener? = null

    fun loadAd(request: AdRequest) {
        MobileAds.main.post { adListener?.onAdLoaded() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (childCount > 0) return
        val density = resources.displayMetrics.density
        addView(MobileAds.adView(context) {
            adListener?.onAdClicked()
            adListener?.onAdOpened()
        }, LayoutParams((adSize.width * density).toInt(), (adSize.height * density).toInt()))
        onPaidEventListener?.onPaidEvent(MobileAds.adValue())
        adListener?.onAdImpression()
    }

    fun destroy() {
        removeAllViews()
        adListener = null
    }
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem)
}

/** What the stand-in's full-screen formats share: one show, price, callbacks. */
abstract class StandInFullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var shown = false

    protected fun showPage(activity: Activity, onClose: () -> Unit) {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(1, "the ad has been shown"))
            return
        }
        shown = true
        MobileAds.showFullScreen(activity, { callback?.onAdClicked() }) {
            onClose()
            callback?.onAdDismissedFullScreenContent()
        }
        callback?.onAdShowedFullScreenContent()
        onPaidEventListener?.onPaidEvent(MobileAds.adValue())
        callback?.onAdImpression()
    }

    companion object {
        /** Answers a load on the main thread with a new ad. */
        internal fun <T> loadLater(ad: T, onLoaded: (T) -> Unit) {
            MobileAds.main.post { onLoaded(ad) }
        }
    }
}
