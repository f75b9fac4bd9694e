package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.app.NotificationManagerCompat
import com.cydelor.base.R
import com.cydelor.common.utils.Logger
import databinding.DialogFullScreenNoticeBinding
import app.tracking2.EventTracker

/**
 * onDismiss is called after either button, once the dialog has closed.
 */
class FullScreenNoticeDialog(context: Context, onDismiss: () -> Unit) : Dialog(context, R.style.DialogTheme) {

    private val binding = DialogFullScreenNoticeBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    
        // Cancel button click handler
        binding.cancel.setOnClickListener { view -> onCancelClick(onDismiss, view) }
        // Allow button click handler
        binding.allow.setOnClickListener { view -> onAllowClick(context, onDismiss, view) }
    }

    private fun onCancelClick(onDismiss: () -> Unit, view: View) {
        // Both buttons log the same event name. Only the "result" value tells them apart.
        EventTracker.logEventWithParams("fullscreen_popup_click", hashMapOf("result" to "cancel"))
        // Close dialog
        dismiss()
        onDismiss()
    }

    /**
     * The settings page is opened before closing. onDismiss then runs at once, without waiting for
     * the user's choice there.
     */
    private fun onAllowClick(context: Context, onDismiss: () -> Unit, view: View) {
        EventTracker.logEventWithParams("fullscreen_popup_click", hashMapOf("result" to "allow"))
        // Request full screen notification permission
        requestFullScreenPermission(context)
        // Close dialog
        dismiss()
        onDismiss()
    }

    /**
     * requestFullScreenPermission is an instance method, not part of the companion, so it needs a
     * dialog instance.
     */
    companion object

    /**
     * Request full screen notification permission
     * On Android 14+ without the permission, jump to the system settings page
     * Otherwise no action is needed
     */
    fun requestFullScreenPermission(context: Context) {
        val notificationManager = NotificationManagerCompat.from(context)
        // Only Android 14 and above need to request this permission, and only when it is not granted
        if (Build.VERSION.SDK_INT >= 34 && !notificationManager.canUseFullScreenIntent()) {
            // Open the app's full screen notification permission settings page
            val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT)
            // The "package:" URI opens this app's own entry in the settings list.
            intent.data = Uri.parse("package:${context.packageName}")
            // startActivity throws if no activity handles the action. The error is only logged,
            // and the caller still closes the dialog.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                // Settings page could not be opened, only log it
                Logger.error("全屏通知", "设备系统版本不支持，提示用户或跳过");
            }
        } else {
            // Full-screen notification is already available, no action needed
            Logger.debug("全屏通知", "应用默认开启了全屏通知，无需授权");
        }
    }

}
