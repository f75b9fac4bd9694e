/*
 * Exposes a raw Binder to the main process. A call with one of the two transaction codes is read
 * as tag, key and Bundle in that order, turned into an event or a command, and routed to the
 * tracker of this process. Any other code goes to the default Binder handling.
 */
package com.cydelor.moblie.universal_track.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.CustomEventData

/**
 * Runs in the ":event" process and hands what the main process sends to the tracker there. Each
 * transaction carries the channel tag, the event key (or command name) and a Bundle.
 */
class EventProcessService : Service() {

    private val binder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != TRANSACTION_TRACK_EVENT && code != TRANSACTION_EXE_COMMEND) {
                return super.onTransact(code, data, reply, flags)
            }
            // Without a tag nothing is routed, but returning true still reports the transaction as
            // handled.
            val tag = data.readString() ?: return true
            val key = data.readString()
            // The reads must follow the order in which the sender writes. The service's class
            // loader is used to unparcel the Bundle's values.
            val bundle = data.readBundle(EventProcessService::class.java.classLoader)
            if (code == TRANSACTION_TRACK_EVENT) {
                UniversalTracker.getInstance().routeEvent(tag, CustomEventData().apply {
                    eventKey = key
                    eventData = bundle
                })
            } else {
                UniversalTracker.getInstance().routeCommend(tag, CommendData().apply {
                    exeCommend = key
                    commendData = bundle
                })
            }
            return true
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        /**
         * The sender must use these same codes for its calls to reach the two routing branches.
         */
        const val TRANSACTION_TRACK_EVENT = IBinder.FIRST_CALL_TRANSACTION
        const val TRANSACTION_EXE_COMMEND = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
