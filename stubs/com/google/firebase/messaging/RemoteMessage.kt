/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served by any
 * registry here): the key/value data of one push message. Only the members the app calls are here.
 */
package com.google.firebase.messaging

class RemoteMessage(private val data: Map<String, String>) {

    fun getData(): Map<String, String> = data
}
