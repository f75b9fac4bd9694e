/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, which no registry
 * here serves). It keeps the user id and user properties it is given and writes each event to
 * the log instead of sending it. Only the members the app calls are here.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    private var userId: String? = null
    private val userProperties = HashMap<String, String?>()

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.d(TAG, "event $name user=$userId params=$params properties=$userProperties")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
