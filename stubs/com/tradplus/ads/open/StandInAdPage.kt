// Part of the TradPlus stand-in: the placeholder ad views and the full-screen ad page.
package com.tradplus.ads.open

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.tradplus.ads.base.bean.TPAdInfo

internal object StandInAdPage {

    fun info(adUnitId: String) = TPAdInfo(adUnitId, TradPlusSdk.SOURCE_NAME, TradPlusSdk.STAND_IN_ECPM.toString())

    /** A grey box with the word "Ad"; a click on it is an ad click. */
    fun adView(context: Context, onClick: () -> Unit): View = TextView(context).apply {
        text = "Ad"
        tag = "stand_in_ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD))
        setTextColor(Color.BLACK)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setOnClickListener { onClick() }
    }

    /** A full-screen page with "Ad" and a "Close" button; closing it ends the ad. */
    fun showFullScreen(activity: Activity, onClick: () -> Unit, onClose: () -> Unit): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val page = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
        }
        page.addView(adView(activity, onClick), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        page.addView(Button(activity).apply {
            text = "Close"
            tag = "stand_in_ad_close"
            setOnClickListener {
                dialog.dismiss()
            }
        })
        dialog.setContentView(page)
        dialog.setCancelable(false)
        dialog.setOnDismissListener { onClose() }
        dialog.show()
        return dialog
    }
}
