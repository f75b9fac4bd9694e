/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, which no registry
 * here serves). With no messaging service there is no registration token: the token task fails,
 * as the real one does when registration cannot be done. Only the members the app calls are here.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() = Tasks.forException(IllegalStateException("Firebase Cloud Messaging is not available in this build"))

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
