/*
 * Shows a Lottie animation in a fullscreen dialog and, once that dialog closes, opens
 * GiftBoxSubscribeDialog in its place. The animation's end calls dismiss, and the dismiss listener
 * runs dismissAction. dismissAction posts twice to the main looper before creating the subscribe
 * dialog with callback as its purchase callback.
 */
package com.cydelor.home.main.giftbox

import android.animation.Animator
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.cydelor.base.BaseEditActivity
import com.cydelor.home.ThemeRes
import viewbinding.GiftBoxSubscribeLeadingDialogBinding

class GiftBoxSubscribeLeadingDialog(context: BaseEditActivity) : Dialog(context, ThemeRes.dialogTheme) {
    /**
     * Read when the subscribe dialog is created, so it must be set before this dialog is
     * dismissed.
     */
    var callback: (() -> Unit)? = null
    private val binding = GiftBoxSubscribeLeadingDialogBinding.inflate(layoutInflater)
    private val handler = Handler(Looper.getMainLooper())
    private var subscribeDialog: GiftBoxSubscribeDialog? = null
    /**
     * Two nested posts make creation wait until the dismissal and the messages queued ahead of
     * each post have run. Any dismissal, not only the animation end, leads here.
     */
    private val dismissAction: () -> Unit = {
        handler.post {
            handler.post {
                showSubscribeDialog(context)
            }
        }
    }

    init {
        this.setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private fun showSubscribeDialog(context: BaseEditActivity) {
        subscribeDialog = GiftBoxSubscribeDialog(context)
        subscribeDialog?.apply {
            purchaseCallback = this@GiftBoxSubscribeLeadingDialog.callback
            // Skipped if the activity was destroyed while the posts waited; the new dialog is
            // still stored.
            if (!context.isActivityDestroyed()) {
                show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnDismissListener(::onDismiss)
        binding.lottieAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                dismiss()
            }

            // Cancel does not dismiss, so a cancelled animation leaves the dialog open.
            override fun onAnimationCancel(animator: Animator) {
            }
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    override fun show() {
        super.show()
        if (window != null) {
            window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val uiOptions: Int = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                )
            window!!.decorView.systemUiVisibility = uiOptions
        }
    }

    private fun onDismiss(dialog: DialogInterface) {
        dismissAction.invoke()
    }

    /**
     * Lets the owner close the follow-on dialog, for instance after the purchase callback. Does
     * nothing if that dialog was never shown or is already closed.
     */
    fun dismissSubscribeDialog() {
        if (subscribeDialog?.isShowing == true) {
            subscribeDialog?.dismiss()
        }
    }
}
