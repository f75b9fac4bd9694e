package com.cydelor.moblie.universal_track.trackchannel

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData

/**
 * Sends events to Firebase Analytics. The command "add_user_property" sets each string in its
 * Bundle as a user property.
 */
class FireBaseTrackChannel(private val context: Context) : ITrackChannel {

    override fun trackEvent(eventData: EventData) {
        FirebaseAnalytics.getInstance(context).logEvent(eventData.eventKey!!, eventData.eventData)
    }

    override fun exeCommend(commendData: CommendData) {
        if (commendData.exeCommend == "add_user_property") {
            val properties = commendData.commendData ?: return
            for (key in properties.keySet()) {
                FirebaseAnalytics.getInstance(context).setUserProperty(key, properties.getString(key))
            }
        }
    }
}
