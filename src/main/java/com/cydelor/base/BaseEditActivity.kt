package com.cydelor.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's pages: a main-looper handler for delayed work, an optional fade on finish,
 * and full-screen mode for pages that hide the system bars.
 */
open class BaseEditActivity : AppCompatActivity() {

    protected var mHandler: Handler? = null

    private var finishAnim = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = Handler(Looper.getMainLooper())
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
