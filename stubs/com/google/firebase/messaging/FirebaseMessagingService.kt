/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not
 * served by any registry here): the service that the messaging client hands each push message
 * (MESSAGING_EVENT). No messaging client runs on this host, so a message comes only from a caller
 * that hands it over as the client would. Only the members the app overrides are here.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
