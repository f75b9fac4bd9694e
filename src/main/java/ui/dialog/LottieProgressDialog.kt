/*
 * Shows a full-screen progress overlay that plays a Lottie animation and prints a prefixed
 * percentage, with an optional close button. Views are inflated lazily by the first successful
 * showAnimated(), so setters that touch views do nothing before then, while closeVisible and the
 * close listener are stored and take effect later. Dismissal stops the animation first.
 */
package ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.common.utils.StatusBarUtil
import com.cydelor.edit.ColorRes
import com.cydelor.edit.IdRes
import com.cydelor.edit.LayoutRes
import com.cydelor.edit.StringRes

class LottieProgressDialog(context: Context) : AlertDialog(context) {
    private var animationView: LottieAnimationView? = null
    private var progressText: TextView? = null
    private var closeView: View? = null
    private var onCloseListener: (() -> Unit)? = null
    private var progressPrefix: String? = null
    /**
     * Kept so a visibility set before the views exist is applied when initViews inflates the close
     * button.
     */
    private var closeVisible = true

    private fun initViews() {
        window!!.run {
            setGravity(Gravity.TOP)
            setBackgroundDrawableResource(ColorRes.dialog_background)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                // Assignment replaces any flags already on the window with just these three.
                flags = WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            }
            setContentView(LayoutRes.progress_dialog)
            animationView = findViewById(IdRes.progress_animation)
            closeView = findViewById(IdRes.progress_close)
            closeView?.apply {
                setOnClickListener {
                    dismiss()
                    onCloseListener?.invoke()
                }

                visibility = if (closeVisible) View.VISIBLE else View.GONE
            }

            progressPrefix = context.resources.getString(StringRes.progress_label)
            progressText = findViewById(IdRes.progress_text)
        }
    }

    fun dismissDialog() {
        dismiss()
    }

    fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Cancels the animation before dismissing; an IllegalArgumentException from either step is
     * caught and only printed.
     */
    override fun dismiss() {
        try {
            animationView?.cancelAnimation()
            super.dismiss()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    fun setCloseVisible(visible: Boolean) {
        closeVisible = visible
        closeView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnCloseListener(listener: (() -> Unit)?) {
        onCloseListener = listener
    }

    fun setProgress(progress: Int) {
        // With prefix P and progress 42 the text becomes P42%; a null progressText makes this a
        // no-op.
        progressText?.text = "$progressPrefix$progress%"
    }

    fun updateProgress(progress: Int) {
        progressText?.text = "$progressPrefix$progress%"
    }

    fun showAnimated() {
        if (isShowing) {
            return
        }

        // A failing show() is swallowed and the method returns without inflating or animating.
        try {
            show()
        } catch (e: Exception) {
            return
        }

        // animationView is set only by initViews, so this inflates the views on the first
        // successful show.
        if (animationView == null) {
            initViews()
        }

        progressText?.text = ""
        animationView?.playAnimation()
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setNavigationBar(window)
    }
}
