package dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A full-screen cover put over the screen while a rewarded ad closes, so the user sees no flash of
 * the page behind; its close control tells the OnCloseListener.
 */
class ShadowAdDialog(context: Context, private val listener: OnCloseListener?) :
    Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    interface OnCloseListener {
        fun onCloseClick()
    }

    init {
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
        }
        page.addView(TextView(context).apply {
            text = "Ad"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        })
        page.addView(Button(context).apply {
            text = "Close"
            setOnClickListener {
                dismiss()
                listener?.onCloseClick()
            }
        })
        setContentView(page)
        setCancelable(false)
    }

    override fun show() {
        super.show()
        showing++
    }

    override fun dismiss() {
        if (isShowing) showing--
        super.dismiss()
    }

    companion object {
        private var showing = 0

        /** True while any shadow dialog is on screen. */
        @JvmStatic
        fun isAnyShowing(): Boolean = showing > 0
    }
}
