package nativead

import android.app.Activity
import android.app.Dialog
import android.os.SystemClock
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import ads.AdManager
import com.mivii.mvlite.editor.R

/**
 * The "shadow" native ad dialog that home shows under a full-screen ad: the native ad of scene 88
 * in a panel with a close button. Showing it starts the interval within which isShownRecently()
 * is true, so it does not come up again at once.
 */
class ExitDialog(private val activity: Activity, private val listener: Listener) : Dialog(activity) {

    interface Listener {
        fun onConfirm()
    }

    private val adContainer = FrameLayout(activity)

    init {
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(24, 24, 24, 24)
        }
        panel.addView(adContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        panel.addView(TextView(activity).apply {
            setText(R.string.home_native_close)
            setPadding(24, 16, 24, 16)
            setOnClickListener {
                dismiss()
                listener.onConfirm()
            }
        })
        setContentView(panel)
    }

    override fun show() {
        if (activity.isFinishing || activity.isDestroyed) return
        lastShownAt = SystemClock.elapsedRealtime()
        super.show()
        AdManager.show(SCENE, null, adContainer)
    }

    companion object {
        private const val SCENE = "88"

        /** The dialog is not shown again within this time of its last show. */
        private const val SHOW_INTERVAL_MS = 60_000L

        private var lastShownAt = 0L

        @JvmStatic
        fun isShownRecently(): Boolean =
            lastShownAt != 0L && SystemClock.elapsedRealtime() - lastShownAt < SHOW_INTERVAL_MS
    }
}
