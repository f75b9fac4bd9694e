package contextcheck

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Whether work may still use this context: false for null and for an activity (or a wrapper of
 * one) that is finishing or destroyed; an application context is always valid.
 */
fun Context?.isValidContext(): Boolean {
    var context: Context? = this ?: return false
    while (context is ContextWrapper && context !is Activity) {
        context = context.baseContext
    }
    return context !is Activity || !(context.isFinishing || context.isDestroyed)
}
