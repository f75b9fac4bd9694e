/*
 * Each share path builds an intent that grants read access to the uri and launches it through
 * start, which turns a missing handler into false. send first tries the given package and
 * otherwise falls back to a chooser. The Reels path falls back to send.
 */
package com.cydelor.base.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.cydelor.common.utils.Logger

/**
 * Hands a saved file to another app: to one network's app when it is installed, else to the
 * system share sheet.
 */
object ShareUtil {
    private const val TAG = "ShareUtil"
    private const val FACEBOOK = "com.facebook.katana"
    private const val WHATSAPP = "com.whatsapp"
    private const val INSTAGRAM = "com.instagram.android"

    fun shareToFacebook(activity: Activity?, uri: Uri, type: String) = send(activity, uri, type, FACEBOOK)

    fun shareToWhatsApp(activity: Activity?, uri: Uri, type: String) = send(activity, uri, type, WHATSAPP)

    fun shareToInstagram(activity: Activity?, uri: Uri, type: String) = send(activity, uri, type, INSTAGRAM)

    /** Opens Facebook's reel composer with the video, or the share sheet without Facebook. */
    fun shareToFacebookReels(activity: Activity, uri: Uri?) {
        // A Reel action aimed at Facebook; with a null uri, the intent carries only the type.
        val intent = Intent("com.facebook.reels.SHARE_TO_REEL").setDataAndType(uri, "video/*")
            .setPackage(FACEBOOK).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (!start(activity, intent)) {
            // A null uri ends here, with no share sheet, because send needs a uri.
            send(activity, uri ?: return, "video/*", null)
        }
    }

    fun shareToDefault(activity: Activity?, uri: Uri, type: String) = send(activity, uri, type, null)

    private fun send(activity: Activity?, uri: Uri, type: String, appPackage: String?) {
        activity ?: return
        val intent = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A copy is aimed at the package, so the untargeted intent stays usable for the chooser; a
        // null package goes straight to the chooser.
        if (appPackage != null && start(activity, Intent(intent).setPackage(appPackage))) {
            return
        }
        start(activity, Intent.createChooser(intent, null))
    }

    /**
     * Only ActivityNotFoundException is caught; any other failure from startActivity propagates to
     * the caller.
     */
    private fun start(activity: Activity, intent: Intent): Boolean = try {
        activity.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Logger.warn(TAG, "nothing takes ${intent.action} ${intent.`package`}")
        false
    }
}
