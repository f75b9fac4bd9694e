// Stand-in for the AnyThink (TopOn) SDK, com.anythink: its start, ad info and error types, and
// the banner, interstitial and rewarded-video ads. A stand-in ad loads at once (on the main
// thread), shows a grey view or a full-screen page with the word "Ad" and a "Close" button, and
// reports load, show (with its eCPM in the ad info), click, close and reward.
package com.anythink.core.api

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
import android.widget.LinearLayout
import android.widget.TextView

object ATSDK {
    /** The eCPM every stand-in ad reports, in dollars. */
    const val STAND_IN_ECPM = 3.0
    val main = Handler(Looper.getMainLooper())
    private var initialized = false

    fun init(context: Context, appId: String, appKey: String, listener: ATSDKInitListener?) {
        main.post {
            initialized = true
            listener?.onSuccess()
        }
    }

    fun isInit(): Boolean = initialized

    fun adInfo(placementId: String) = ATAdInfo(placementId, STAND_IN_ECPM, "standin")

    /** A grey box with the word "Ad"; a click on it is an ad click. */
    fun adView(context: Context, onClick: () -> Unit): View = TextView(context).apply {
        text = "Ad"
        tag = "stand_in_ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD))
        setTextColor(Color.BLACK)
        setOnClickListener { onClick() }
    }

    /** A full-screen page with "Ad" and a "Close" button; closing it ends the ad. */
    fun showFullScreen(activity: Activity, onClick: () -> Unit, onClose: () -> Unit) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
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

interface ATSDKInitListener {
    fun onSuccess()
    fun onFail(error: String) {}
}

/** The ad a callback is about, with its eCPM. */
class ATAdInfo(val topOnPlacementId: String, val ecpm: Double, val networkName: String)

class AdError(val code: String, val desc: String)
