/*
 * Shows a popup that outside touches cannot close, whose confirm button opens the album for the
 * set template and finishes the host activity; both showing and clicking are logged with the cause
 * code.
 */
package com.lanbetec.facefusion

import android.app.Activity
import android.app.Dialog
import android.content.Context
import app.album.AlbumNavigator
import app.tracking2.EventTracker
import com.cydelor.base.bean.TemplateItem
import databinding.FaceDialogBinding
import res.R

class LoadingPopupDialog(context: Context) : Dialog(context, R.style.LoadingDialogTheme) {

    private var templateItem: TemplateItem? = null
    /**
     * Sent as the string value of the cause parameter on both logged events; stays 0 unless
     * setCause is called.
     */
    private var cause: Int = 0

    fun setCause(cause: Int) {
        this.cause = cause
    }

    init {
        val binding = FaceDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        binding.confirmButton.setOnClickListener {
            // With no template set, a click only logs the event and the dialog stays open.
            templateItem?.let {
                // Needs an Activity context, since the cast throws otherwise.
                AlbumNavigator.openAlbum(it, context as Activity)
                dismiss()
                if (context is Activity) {
                    context.finish()
                }
            }
            EventTracker.logEventWithParam("AIface_loading_popup_click", "cause", cause.toString())
        }
    }

    fun setTemplateItem(item: TemplateItem?) {
        this.templateItem = item
    }

    override fun dismiss() {
        // Any exception from the platform dismiss is swallowed.
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
        }
        // Logged even when showing threw.
        EventTracker.logEventWithParam("AIface_loading_popup_show", "cause", cause.toString())
    }
}
