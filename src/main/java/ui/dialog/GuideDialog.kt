/*
 * Shows a full-screen, top-aligned guide dialog whose single tap target dismisses it and then
 * calls the listener's onConfirm. Layout is applied in show(), after the base show, and onStart
 * adjusts the navigation bar through StatusBarUtil.
 */
package ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.cydelor.common.utils.StatusBarUtil
import com.cydelor.edit.ColorRes
import com.cydelor.edit.IdRes
import com.cydelor.edit.LayoutRes

class GuideDialog(context: Context, private var listener: OnGuideListener) : AlertDialog(context) {
    private fun initViews() {
        setCanceledOnTouchOutside(true)
        window!!.run {
            setGravity(Gravity.TOP)
            setBackgroundDrawableResource(ColorRes.dialog_background)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            setContentView(LayoutRes.guide_dialog)
            findViewById<View>(IdRes.guide_view).setOnClickListener {
                dismiss()
                listener.onConfirm()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setNavigationBar(window)
    }

    override fun show() {
        super.show()
        // Runs after super.show(), so the layout and click handler are set up again on every show,
        // replacing the previous content view.
        initViews()
    }

    interface OnGuideListener {
        fun onConfirm()
    }
}
