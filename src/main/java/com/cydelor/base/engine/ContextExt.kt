package com.cydelor.base.engine

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** True when the context belongs to an activity that is finishing or destroyed; other contexts count as alive. */
fun isContextDestroyed(context: Context?): Boolean {
    var c = context
    while (c is ContextWrapper && c !is Activity) c = c.baseContext
    return c is Activity && (c.isFinishing || c.isDestroyed)
}
