package com.cydelor.base.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cydelor.common.utils.Logger

/**
 * Opens links outside the app: a deep link goes to whichever app handles it, a URL to the
 * browser. Nothing handling the link is logged, not thrown.
 */
object DeepLinkHelper {
    private const val TAG = "DeepLinkHelper"

    fun openDeepLink(context: Context, link: String): Boolean =
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /** Opens [link] as openDeepLink does and tells [result] whether an app took it. */
    fun openDeepLinkOrFallback(context: Context, link: String, result: (Boolean) -> Unit) {
        result(openDeepLink(context, link))
    }

    fun openUrl(context: Context, url: String): Boolean =
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))

    private fun start(context: Context, intent: Intent): Boolean {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Logger.error(TAG, "no app opens ${intent.data}")
            false
        }
    }
}
