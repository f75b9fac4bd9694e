package com.cydelor.base

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import app.device.AppUtil

/**
 * Base of the app's pages: a main-looper handler for delayed work, an optional fade on finish,
 * and full-screen mode for pages that hide the system bars.
 */
open class BaseEditActivity : AppCompatActivity() {

    var mHandler: Handler? = null

    private var finishAnim = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = Handler(Looper.getMainLooper())
        // Each page shows the app language that the user picked.
        AppUtil.applyLanguage(this, ChannelInfo.getLanguage())
    }

    /**
     * Whether finish() fades this page out; pages that hand over to another page turn it off.
     */
    fun setFinishAnim(enabled: Boolean) {
        finishAnim = enabled
    }

    override fun finish() {
        super.finish()
        if (finishAnim) {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /** Height of the status bar (which holds any notch) in px, 0 when the system names none. */
    val statusBarHeightNotch: Int
        get() {
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) fullscreenDefaultShowState()
    }

    /** The system-bar state a page takes each time it gets focus; by default the bars stay. */
    open fun fullscreenDefaultShowState() {}

    /** Hides the system bars, for pages that show full screen. */
    fun fullscreenImplyHideState() {
        hideSystemUI()
    }

    /** Draws the page under a transparent status bar with light icons, for the app's dark (deep) pages. */
    fun fullscreenImplyShowStateWithDeepStatus() {
        setImmersionStatusBar()
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
    }

    /** Draws the page under a transparent, still shown status bar. */
    @Suppress("DEPRECATION")
    fun setImmersionStatusBar() {
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    fun isActivityDestroyed(): Boolean = isFinishing || isDestroyed

    @Suppress("DEPRECATION")
    open fun hideSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler?.removeCallbacksAndMessages(null)
    }
}
