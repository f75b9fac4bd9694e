/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, which no registry
 * here serves). Non-fatal reports go to the log, tagged with the user id, instead of a server.
 * Only the members the app calls are here.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private var userId: String? = null

    fun setUserId(id: String) {
        userId = id
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "non-fatal for user $userId", throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
