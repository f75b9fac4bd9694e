/*
 * Reads the physical display size through a window's WindowManager and uses it to size dialog
 * windows, classify tall aspect ratios and switch windows into edge-to-edge immersive mode.
 * Nothing is cached: each call takes a Window or Activity and queries the display again.
 * fullscreenImplyHideState calls fitsNotchScreen before setting its visibility flags, so the
 * cutout mode is in place first. The manufacturer checks lowercase Build.MANUFACTURER and do a
 * substring match.
 */
package com.android.library.common.billinglib.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.cydelor.common.utils.DensityUtils as ScreenUtils
import java.util.Locale

object DensityUtils {

    /**
     * Width comes from ScreenUtils and height from the real display height, which includes system
     * bar areas. The attributes are read, changed and assigned back because the window applies
     * layout params only when they are assigned. A null window does nothing.
     */
    fun setWindowAttributesWithDialog(window: Window?) {
        if (window != null) {
            val lp = window.attributes
            lp.width = ScreenUtils.getScreenWidth(window.context)
            lp.height = getRealHeight(window)
            window.attributes = lp
        }
    }

    fun setStatusDeepText(light: Boolean, window: Window?) {
        if (window != null) {
            // Passing light as true requests dark status bar icons for a light background. A null
            // window or a missing controller leaves the bars unchanged.
            val controller = ViewCompat.getWindowInsetsController(window.decorView)
            controller?.isAppearanceLightStatusBars = light
        }
    }

    fun getRealWeight(window: Window): Int {
        val outMetrics = DisplayMetrics()
        val windowManager = window.windowManager
        // getRealMetrics reports the full display in pixels, including decoration areas, not just
        // the app's usable area.
        windowManager.defaultDisplay.getRealMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    fun getColor(context: Context, id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    /**
     * @return 屏幕的真实高度
     */
    private fun getRealHeight(window: Window): Int {
        val outMetrics = DisplayMetrics()
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getRealMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    /**
     * @return 屏幕的真实宽高
     */
    private fun getAvailableScreenSize(activity: Activity): Point {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getRealMetrics(outMetrics)
        val height = outMetrics.heightPixels
        val width = outMetrics.widthPixels
        return Point(width, height)
    }

    /**
     * 是否全面屏
     */
    fun isLongScreenDevice(activity: Activity): Boolean {
        val point = getAvailableScreenSize(activity)
        // For example, 1080x2340 gives 2.17, which is above 2, so the result is true. 1080x1920
        // gives 1.78, so the result is false.
        val rate = point.y.toFloat() / point.x.toFloat()

        return rate > 2f
    }

    /**
     * 屏幕高宽比是否小于 2.16
     */
    fun isLongHalfScreenDevice(activity: Activity): Boolean {
        val point = getAvailableScreenSize(activity)
        // For example, 1080x2160 gives 2.0, which is below 2.16, so the result is true. 1080x2340
        // gives 2.17, so the result is false.
        val rate = point.y.toFloat() / point.x.toFloat()

        return rate < 2.16f
    }


    /**
     * 全面屏显示隐藏时时需要
     */
    @SuppressLint("InlinedApi")
    fun fullscreenImplyHideState(window: Window?) {
        if (window != null) {
            val decorView = window.decorView
            // The cutout mode is applied first, so content can extend into the notch area once the
            // flags below hide the bars.
            fitsNotchScreen(window)

            // Sticky immersive hides the status and navigation bars; a swipe shows them only
            // temporarily. The layout flags keep content laid out as if the bars were absent.
            val visibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = visibility
        }
    }

    fun fitsNotchScreen(window: Window?) {
        if (window == null) return
        // layoutInDisplayCutoutMode exists only from API 28, so older versions return early. Any
        // exception while applying it is swallowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        try {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
        } catch (e: Exception) {
        }

    }

    val isSpecialNotch: Boolean
        get() = isVivo && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P

    val isVivo: Boolean
        get() {
            val manufacturer = Build.MANUFACTURER
            return manufacturer.lowercase(Locale.getDefault()).contains("vivo")
        }

    val isOppo: Boolean
        get() {
            val manufacturer = Build.MANUFACTURER
            return manufacturer.lowercase(Locale.getDefault()).contains("oppo")
        }

    const val STATUS_HEIGHT_DEFAULT = 0

}
