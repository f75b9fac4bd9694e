package com.cydelor.base.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cydelor.common.utils.Logger

/**
 * Opens the app's TikTok and Instagram pages. A web link opens in the network's own app when it is
 * installed, else in the browser; a deep link (the network's own scheme) needs the app. Each call
 * tells whether something was opened.
 */
object SocialUtils {
    private const val TAG = "SocialUtils"
    private const val TIKTOK_PACKAGE = "com.zhiliaoapp.musically"
    private const val INSTAGRAM_PACKAGE = "com.instagram.android"

    fun openTiktok(context: Context, link: String): Boolean = open(context, link, TIKTOK_PACKAGE)

    fun openInstagram(context: Context, url: String): Boolean = open(context, url, INSTAGRAM_PACKAGE)

    private fun open(context: Context, link: String, appPackage: String): Boolean {
        if (link.isBlank()) {
            return false
        }
        val uri = Uri.parse(link.trim())
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (uri.scheme == "http" || uri.scheme == "https") {
            val inApp = Intent(intent).setPackage(appPackage)
            if (inApp.resolveActivity(context.packageManager) != null && start(context, inApp)) {
                return true
            }
        }
        return start(context, intent)
    }

    private fun start(context: Context, intent: Intent): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Logger.warn(TAG, "nothing opens ${intent.data}")
            false
        } catch (e: SecurityException) {
            Logger.warn(TAG, "not allowed to open ${intent.data}")
            false
        }
    }
}
