package com.cydelor.base.util

import android.content.Context

/** The hashtag that the share page puts on the clipboard for the user's post: the app's name as one word. */
object HashtagUtils {

    fun getHashtag(context: Context): String =
        "#" + context.applicationInfo.loadLabel(context.packageManager).toString().filter { it.isLetterOrDigit() }
}
