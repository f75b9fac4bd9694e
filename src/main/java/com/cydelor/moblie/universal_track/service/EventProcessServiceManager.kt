/*
 * Keeps one process-wide link to EventProcessService, which runs in the app's ":event" process.
 * init stores the application and callbacks, starts the service, then binds it. Once bound, the
 * binder is wrapped in an EventProcessProxy that getEventProcessService hands out, and the
 * connection callback is told; a disconnect or release clears the proxy and the receiver's alive
 * flag. init must come first, since start, bind and the process check return early while no
 * application is stored. Start and bind failures go to the downgrade listener instead of being
 * thrown.
 */
package com.cydelor.moblie.universal_track.service

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import com.cydelor.moblie.universal_track.UniversalTrackLogger
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData
import eventprocess.FaceDrivenApi

/**
 * Starts and binds EventProcessService in the ":event" process. A start or bind that fails calls
 * the downgrade listener.
 */
class EventProcessServiceManager private constructor() {

    private var application: Application? = null
    private var connectionCallback: FaceDrivenApi.FaceDrivenCallback? = null
    private var downGradeListener: ((Throwable) -> Unit)? = null

    /**
     * Set by the binding callbacks and read by getEventProcessService callers; volatile so any
     * thread sees the latest proxy or null.
     */
    @Volatile
    private var eventProcessService: EventProcessProxy? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            try {
                // Registers EventProcessEventReceiver as the binder's death recipient; if that
                // throws, the failure is only logged and the connection is still used.
                service.linkToDeath(EventProcessEventReceiver(), 0)
            } catch (e: Exception) {
                UniversalTrackLogger.logError(TAG, "linkToDeath failed: ${e.message}")
            }
            // The proxy is stored before the alive flag and the callback, so code run by the
            // callback already finds a service.
            eventProcessService = EventProcessProxy(service)
            EventProcessEventReceiver.isEventProcessAlive = true
            connectionCallback?.onServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Called when the hosting process goes away; the BIND_AUTO_CREATE binding remains, and
            // onServiceConnected may run again when the service is recreated.
            onEventProcessDied()
        }
    }

    fun init(
        application: Application,
        connectionCallback: FaceDrivenApi.FaceDrivenCallback,
        downGradeListener: (Throwable) -> Unit
    ) {
        this.application = application
        this.connectionCallback = connectionCallback
        this.downGradeListener = downGradeListener
        startEventProcess()
    }

    fun isEventProcessRunning(): Boolean {
        val app = application ?: return false
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        val processName = app.packageName + ":event"
        // A null process list counts as not running; comparing with true turns null into false.
        return am.runningAppProcesses?.any { it.processName == processName } == true
    }

    fun startEventProcess() {
        val app = application ?: return
        try {
            // startService can throw, for example when a background app may not start services;
            // then no bind is tried.
            app.startService(Intent(app, EventProcessService::class.java))
        } catch (t: Throwable) {
            downGradeListener?.invoke(t)
            return
        }
        bindEventProcess()
    }

    fun bindEventProcess() {
        val app = application ?: return
        try {
            // false means the system could not bind the service, which is reported as an
            // IllegalStateException.
            if (!app.bindService(Intent(app, EventProcessService::class.java), connection, Context.BIND_AUTO_CREATE)) {
                downGradeListener?.invoke(IllegalStateException("bind event process failed"))
            }
        } catch (t: Throwable) {
            downGradeListener?.invoke(t)
        }
    }

    fun getEventProcessService(): EventProcessProxy? = eventProcessService

    internal fun onEventProcessDied() {
        EventProcessEventReceiver.isEventProcessAlive = false
        eventProcessService = null
    }

    fun release() {
        val app = application
        if (app != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not bound,
                // such as a second release or a release after a failed bind.
                app.unbindService(connection)
            } catch (e: IllegalArgumentException) {
                UniversalTrackLogger.logError(TAG, "unbind event process failed: ${e.message}")
            }
        }
        // The proxy and the flag are cleared even when unbinding failed.
        onEventProcessDied()
    }

    /**
     * Sends one-way transactions to EventProcessService; a dead process throws RemoteException.
     */
    class EventProcessProxy(private val binder: IBinder) {

        fun trackEvent(eventChannelTag: String, eventData: EventData) {
            send(EventProcessService.TRANSACTION_TRACK_EVENT, eventChannelTag, eventData.eventKey, eventData.eventData)
        }

        fun exeCommend(commendChannelTag: String, commendData: CommendData) {
            send(EventProcessService.TRANSACTION_EXE_COMMEND, commendChannelTag, commendData.exeCommend, commendData.commendData)
        }

        private fun send(code: Int, tag: String, key: String?, bundle: android.os.Bundle?) {
            val data = Parcel.obtain()
            try {
                data.writeString(tag)
                data.writeString(key)
                data.writeBundle(bundle)
                // Oneway returns without waiting for the service and gives no reply; the service
                // has to read tag, key and bundle in this write order.
                binder.transact(code, data, null, IBinder.FLAG_ONEWAY)
            } finally {
                // Recycled in finally, so the pooled Parcel goes back even when transact throws.
                data.recycle()
            }
        }
    }

    companion object {
        private const val TAG = "EventProcessServiceManager"
        private val instance = EventProcessServiceManager()

        fun getInstance(): EventProcessServiceManager = instance
    }
}
