/*
 * Shows a dialog that puts an AdManager ad into a container supplied by the subclass when it is
 * shown. On dismiss it removes that ad and asks for fresh loads. Subclasses provide the container
 * through getContainer and send their button clicks to the shared listener. Show and dismiss skip
 * all ad work when AppPreferences.isVipOrDebug(false) returns true. The backup scene is passed to
 * AdManager.show, and if it is non-empty it is destroyed and reloaded on dismiss along with the
 * main scene.
 */
package com.cydelor.base.dialog

import ads.AdManager
import ads.AdCallback
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.cydelor.base.AppPreferences
import com.cydelor.base.R

abstract class BaseAdDialog(
    private val adScene: String,
    context: Context,
    private val backupScene: String?,
) : Dialog(context, R.style.DialogTheme) {

    var listener: AdDialogListener? = null

    interface AdDialogListener {
        fun onCancel()
        fun onConfirm()
        fun onExtraAction()
        fun onDismiss()
    }

    /**
     * Container that hosts the ad view of this dialog.
     */
    abstract fun getContainer(): ViewGroup

    /**
     * Only canShow returns a value. Every ad lifecycle event is ignored.
     */
    private val adCallback = object : AdCallback {
        // Returns the dialog's current visibility, so after dismiss this reports false to whoever
        // asks.
        override fun canShow(): Boolean {
            return isShowing
        }

        override fun onAdLoaded() {
        }

        override fun onAdClicked() {
        }

        override fun onAdShowFailed() {
        }

        override fun onAdClosed() {
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The container is cleared on every dismiss, so the next show starts with an empty
        // container.
        getContainer().removeAllViews()
        listener?.onDismiss()
        if (!AppPreferences.isVipOrDebug(false)) {
            AdManager.destroy(adScene)
            // TextUtils.isEmpty is true for both null and "", so the !! calls below only run on a
            // non-empty scene.
            if (!TextUtils.isEmpty(backupScene)) {
                AdManager.destroy(backupScene!!)
                AdManager.load(backupScene!!, null)
            }
            AdManager.load(adScene, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        // super.show() runs first so that isShowing is already true if canShow is queried during
        // AdManager.show.
        super.show()
        if (!AppPreferences.isVipOrDebug(false)) {
            // Nothing is loaded here; the ad appears only if AdManager already reports the scene
            // ready, for example after the load calls made in dismiss.
            if (AdManager.isReady(adScene)) {
                AdManager.show(adScene, adCallback, getContainer(), backupScene)
            }
        }
    }
}
