package com.cydelor.moblie.universal_track.service

import android.os.IBinder

/**
 * Hears the death of the event process binder; isEventProcessAlive is true from connection until
 * then.
 */
class EventProcessEventReceiver : IBinder.DeathRecipient {

    override fun binderDied() {
        isEventProcessAlive = false
        EventProcessServiceManager.getInstance().onEventProcessDied()
    }

    companion object {
        @Volatile
        var isEventProcessAlive = false
    }
}
