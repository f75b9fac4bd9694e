package com.cydelor.base

import android.app.Activity

/** Whether a page may open a prompt now: not while it is closing. */
class DialogController private constructor() {

    fun isBlocking(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed

    companion object {
        private val instance = DialogController()

        @JvmStatic
        fun getInstance(): DialogController = instance
    }
}
