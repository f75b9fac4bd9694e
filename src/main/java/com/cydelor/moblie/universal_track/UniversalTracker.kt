/*
 * Sends analytics events and commands either to channels in this process through EventRouter or,
 * in multi-process mode, to a separate event process reached through EventProcessServiceManager.
 * Some events arrive before init finishes, before the service connects, or while the remote
 * process is down. These are added to tempStoreEvents on the executor, and flushTempEvents later
 * replays them through trackEvent with isTempStoreEvent set, so a replay does not start another
 * flush. In multi-process mode, init starts a 60-second timer. The connection callback cancels it,
 * while the timer firing runs downGradeListener, which switches to single-process mode and replays
 * the buffer.
 */
package com.cydelor.moblie.universal_track

import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.bean.EventDataCreator
import com.cydelor.moblie.universal_track.bean.TempStoreEvent
import com.cydelor.moblie.universal_track.service.EventProcessEventReceiver
import com.cydelor.moblie.universal_track.service.EventProcessServiceManager
import eventprocess.FaceDrivenApi
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class UniversalTracker private constructor() {

    /**
     * Set by init or setConfig. Reading it before either call throws, which is why exeCommend
     * checks isInitialized first.
     */
    private lateinit var universalConfig: UniversalConfig

    /**
     * Becomes true only at the end of a successful init, and until then trackEvent buffers every
     * valid event. It is volatile because caller threads and executor threads both read it.
     */
    @Volatile
    private var ready = false

    /**
     * Set by the connection callback and cleared on downgrade. While it is false in multi-process
     * mode, events for channels that the router lacks are buffered.
     */
    @Volatile
    private var serviceConnected = false

    /**
     * True while flushTempEventsLocked is replaying, so flushTempEvents can skip scheduling a
     * second flush.
     */
    @Volatile
    private var flushingTempEvents = false

    /**
     * Events that could not be delivered yet, in arrival order. Adds and the replay synchronize on
     * the list itself.
     */
    private val tempStoreEvents: MutableList<TempStoreEvent> = arrayListOf()

    /**
     * Shut down and replaced by downGradeListener, so it is volatile and read through ?. at each
     * use.
     */
    @Volatile
    private var executor: ThreadPoolExecutor? = null

    /**
     * Built in the constructor so that events can be buffered even before init(config) runs.
     */
    init {
        initExecutor()
    }

    /**
     * Created only by a multi-process init. downGradeListener therefore checks isInitialized
     * before cancelling it.
     */
    private lateinit var eventProcessInitCheckTimer: Timer

    /**
     * Registered with EventProcessServiceManager in init. On connect it allows direct sending,
     * replays buffered events, tells the app through initCallback, and cancels the timeout timer
     * so no downgrade follows.
     */
    private val serviceConnectionListener = object : FaceDrivenApi.FaceDrivenCallback {
        override fun onServiceConnected() {
            UniversalTrackLogger.logDebug("UniversalTracker", "UT event process Connected")
            serviceConnected = true
            flushTempEvents()
            universalConfig.initCallback?.invoke()
            eventProcessInitCheckTimer.cancel()
        }
    }

    /**
     * Buffers on an executor thread rather than the caller's. When the pool and queue are full,
     * CallerRunsPolicy runs this task on the caller instead.
     */
    private fun storeEventAsync(eventChannelTag: String, eventData: EventData) {
        executor?.execute {
            synchronized(tempStoreEvents) {
                tempStoreEvents.add(TempStoreEvent(eventChannelTag, eventData))
            }
            UniversalTrackLogger.logError("UniversalTracker", "UniversalTracker not ready restore to temp : $eventData")
        }
    }

    /**
     * Starts the event process when isEventProcessRunning reports it down; otherwise it only
     * rebinds to the running process.
     */
    private fun checkEventProcessAndRebind() {
        if (!EventProcessServiceManager.getInstance().isEventProcessRunning()) {
            UniversalTrackLogger.logInfo(
                "UniversalTracker", "Call start event Process method in Stat checkEventProcessAndRebind"
            )
            EventProcessServiceManager.getInstance().startEventProcess()
        } else {
            UniversalTrackLogger.logInfo(
                "UniversalTracker", "Call bind event Process method in Stat checkEventProcessAndRebind"
            )
            EventProcessServiceManager.getInstance().bindEventProcess()
        }
    }

    /**
     * Checks stop at the first missing field, and an empty string or map counts as missing. When
     * this returns false, init leaves ready false, so later events keep being buffered.
     */
    private fun validateConfig(universalConfig: UniversalConfig): Boolean {

        if (universalConfig.appId.isNullOrEmpty()) {
            UniversalTrackLogger.logError("UniversalTracker", "UniversalTracker init error : appId can not be empty")
            return false
        }

        if (universalConfig.appName.isNullOrEmpty()) {
            UniversalTrackLogger.logError("UniversalTracker", "UniversalTracker init error : appName can not be empty")
            return false
        }

        if (universalConfig.channelInitConfig.isNullOrEmpty()) {
            UniversalTrackLogger.logError("UniversalTracker", "UniversalTracker init error : channelInitConfig can not be empty")
            return false
        }


        return true
    }


    /**
     * Gives pool threads the names UniversalTracker_Thread #1, #2 and so on, counted across every
     * thread this factory creates.
     */
    private class TrackerThreadFactory : ThreadFactory {
        private val threadCounter = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            return Thread(r, "UniversalTracker_Thread #${threadCounter.getAndIncrement()}")
        }
    }

    /**
     * Each task first goes to one of 4 core threads, then to the queue of 50, then to extra
     * threads up to 8. Example: with 4 busy threads, tasks 5 to 54 wait in the queue, tasks 55 to
     * 58 get new threads, and task 59 runs on the caller under CallerRunsPolicy.
     */
    private fun initExecutor() {
        executor = ThreadPoolExecutor(
            4,   //核心线程数量
            8,  //可容纳最大线程数（超过此数量的线程会被拒绝）
            7,   //空闲线程存活时长(非核心线程会被回收)
            TimeUnit.SECONDS, //存活时长单位
            LinkedBlockingQueue(50),   //缓存队列
            TrackerThreadFactory(),
            ThreadPoolExecutor.CallerRunsPolicy()  //拒绝策略的执行者
        )
    }

    /**
     * Switches to single-process mode. The executor is shut down and replaced, and buffered
     * events are replayed through the updated router.
     */
    private val downGradeListener: (Throwable) -> Unit = { t: Throwable ->
        if (this::eventProcessInitCheckTimer.isInitialized) eventProcessInitCheckTimer.cancel()
        UniversalTrackLogger.logError("UniversalTracker", "downGrade use normal mode")
        EventProcessServiceManager.getInstance().release()
        universalConfig.isMultiProcess = false
        serviceConnected = false
        EventRouter.getInstance().updateConfig(universalConfig)
        executor?.shutdown()
        initExecutor()
        flushTempEvents()
        universalConfig.downGradeListener?.invoke(t)
    }


    /**
     * Synchronized so that concurrent init calls do not interleave. In multi-process mode,
     * application is force-unwrapped and must be non-null. Buffered events are replayed only after
     * the router is set up and ready is true.
     */
    @Synchronized
    fun init(universalConfig: UniversalConfig) {

        if (!validateConfig(universalConfig)) {
            return
        }

        this.universalConfig = universalConfig
        UniversalTrackLogger.setEnabled(universalConfig.isDebugMode)

        if (universalConfig.isMultiProcess) {
            EventProcessServiceManager.getInstance().init(universalConfig.application!!,
                    serviceConnectionListener, downGradeListener
            )
            UniversalTrackLogger.logError("UniversalTracker", "trackEvent  error : eventChannelTag or eventKey can not be empty")
            // Falls back to single-process mode if the event process has not connected in time
            if (this::eventProcessInitCheckTimer.isInitialized) eventProcessInitCheckTimer.cancel()
            // The earlier timer was cancelled just above, so only this timer can fire the timeout.
            eventProcessInitCheckTimer = Timer()
            // Fires after 60 000 ms unless onServiceConnected has cancelled it. It downgrades
            // first, so the timeout event that follows takes the single-process path.
            eventProcessInitCheckTimer.schedule(object : TimerTask() {
                override fun run() {
                    downGradeListener.invoke(Throwable("Event Process init timeout"))
                    trackFireBaseEvent(EventDataCreator.createFireBaseEventData("EventProcessInitTimeout"))
                    UniversalTrackLogger.logError("UniversalTracker", "Event Process init timeout")
                }
            }, 60 * 1000L);
            EventRouter.getInstance().init(universalConfig, null)
        } else {
            EventRouter.getInstance().init(universalConfig, null)
        }
        // Set after EventRouter.init, so trackEvent never sees ready as true before the router is
        // set up.
        ready = true
        flushTempEvents()
    }

    fun isReady(): Boolean {
        return ready
    }

    /**
     * Replaces the config without validation. Only the router is updated; the executor, the
     * service binding and the timer are left as they are.
     */
    fun setConfig(universalConfig: UniversalConfig) {
        this.universalConfig = universalConfig
        UniversalTrackLogger.setEnabled(universalConfig.isDebugMode)
        EventRouter.getInstance().updateConfig(this.universalConfig)
    }

    /**
     * Routing order: not ready, buffer; router has the channel, handle locally; otherwise, in
     * multi-process mode, buffer until the service connects. Then send if the process is alive,
     * else buffer and start or rebind.
     */
    fun trackEvent(
        eventChannelTag: String,
        eventData: EventData,
        isTempStoreEvent: Boolean = false
    ) {
        if (eventChannelTag.isNullOrEmpty() || eventData.eventKey.isNullOrEmpty()) {
            UniversalTrackLogger.logError(
                "UniversalTracker",
                "trackEvent  error : eventChannelTag or eventKey can not be empty"
            )
            return
        }
        // Buffered until init. The flush at the end of init replays these events.
        if (!ready) {
            storeEventAsync(eventChannelTag, eventData)
            return
        }
        if (EventRouter.getInstance().hasChannel(eventChannelTag)) {
            traceEventRouterEvent(eventChannelTag, eventData, isTempStoreEvent)
        } else {
            // Checked before isEventProcessAlive, so nothing is sent to a service that has not yet
            // connected.
            if (!serviceConnected && universalConfig.isMultiProcess) {
                UniversalTrackLogger.logError("UniversalTracker", "eventProcess not init complete")
                storeEventAsync(eventChannelTag, eventData)
                return
            }

            // When isMultiProcess is false and the router has no such channel, the event is
            // neither sent nor buffered.
            if (universalConfig.isMultiProcess) {
                if (EventProcessEventReceiver.isEventProcessAlive) {
                    // Sent on the executor so the cross-process call does not block the caller. A
                    // live process is also a point at which buffered events are replayed, unless
                    // this call is itself a replay.
                    executor?.execute {
                        sendEventToService(eventChannelTag, eventData)
                    }
                    if (!isTempStoreEvent) {
                        flushTempEvents()
                    }

                } else {
                    // The event is buffered before the start or rebind, and a later flush replays
                    // it.
                    storeEventAsync(eventChannelTag, eventData)
                    checkEventProcessAndRebind()
                }
            }
        }
    }

    /**
     * Delivers the event to the router first and then to the global listeners. It flushes the
     * buffer only for fresh events, so a replayed event cannot schedule a nested replay.
     */
    private fun traceEventRouterEvent(
        eventChannelTag: String,
        eventData: EventData,
        isTempStoreEvent: Boolean
    ) {
        EventRouter.getInstance().trackEvent(eventChannelTag, eventData)
        notifyGlobalListeners(eventChannelTag, eventData)
        if (!isTempStoreEvent) {
            flushTempEvents()
        }
    }

    private fun sendEventToService(
        eventChannelTag: String,
        eventData: EventData
    ) {
        // A failed remote call buffers the event again and triggers start or rebind; listeners are
        // notified when it is replayed.
        try {
            EventProcessServiceManager.getInstance().getEventProcessService()?.trackEvent(eventChannelTag, eventData)
        } catch (t: Throwable) {
            storeEventAsync(eventChannelTag, eventData)
            checkEventProcessAndRebind()
            return
        }
        // Also reached when getEventProcessService returned null, because ?. skips the call
        // without throwing.
        notifyGlobalListeners(eventChannelTag, eventData)
    }

    /**
     * Goes straight to EventRouter, with no ready check, no buffering, no listener notification
     * and no remote sending.
     */
    fun routeEvent(eventChannelTag: String, eventData: EventData) {
        if (eventChannelTag.isNullOrEmpty() || eventData.eventKey.isNullOrEmpty()) {
            UniversalTrackLogger.logError(
                "UniversalTracker",
                "trackEvent  error : eventChannelTag or eventKey can not be empty"
            )
            return
        }
        EventRouter.getInstance().trackEvent(eventChannelTag, eventData)
    }

    /**
     * These wrappers fix the channel tag; the tag alone decides whether the router handles the
     * event or it goes to the event process.
     */
    fun trackFireBaseEvent(eventData: EventData) {
        trackEvent("FireBase", eventData)
    }

    fun trackAdjustEvent(eventData: EventData) {
        trackEvent("Adjust", eventData)
    }

    fun trackFacebookEvent(eventData: EventData) {
        trackEvent("FaceBook", eventData)
    }

    /**
     * Listeners hear about an event only after local delivery or a remote send that did not throw,
     * so buffered events reach them only when replayed.
     */
    fun addGlobalTrackListener(utGlobalEventTrackListener: GlobalEventTrackListener) {
        globalTrackListeners.add(utGlobalEventTrackListener)
    }

    /**
     * Copy-on-write, so listeners can be added while another thread iterates over the list in
     * notifyGlobalListeners.
     */
    private var globalTrackListeners = CopyOnWriteArrayList<GlobalEventTrackListener>()

    /**
     * One try covers the whole loop, so an Exception from one listener stops the listeners after
     * it. Errors are not caught.
     */
    private fun notifyGlobalListeners(eventChannelTag: String, eventData: EventData) {
        try {
            globalTrackListeners.forEach {
                it.onTrackEvent(eventChannelTag, eventData)
            }
        } catch (e: Exception) {
            UniversalTrackLogger.logError(
                "UniversalTracker",
                "notifyGlobalTrackListener with error : ${e.message}"
            )
        }
    }


    /**
     * Returns early while a replay is running or when the buffer is empty. The size is read here
     * without the lock, and the locked replay checks it again.
     */
    private fun flushTempEvents() {
        if (flushingTempEvents || tempStoreEvents.size == 0) {
            return
        }
        executor?.execute {
            flushTempEventsLocked()
        }
    }

    /**
     * Holds the buffer lock for the whole replay, so queued storeEventAsync tasks on other threads
     * wait until it ends. The list is cleared only after every event has gone back through
     * trackEvent.
     */
    private fun flushTempEventsLocked() {
        synchronized(tempStoreEvents) {
            flushingTempEvents = true
            try {
                if (tempStoreEvents.size > 0) {
                    for (event in tempStoreEvents) {
                        // A null tag or null data throws here. The catch below logs it, and the
                        // buffer is then not cleared.
                        val eventChannelTag = event.eventChannelTag!!
                        val eventData = event.eventData!!
                        trackEvent(eventChannelTag, eventData, true)
                        UniversalTrackLogger.logError("UniversalTracker", "trackEvent tempStore event : $event")
                    }
                    tempStoreEvents.clear()
                }
            } catch (e: Throwable) {
                UniversalTrackLogger.logError(
                    "UniversalTracker",
                    "trackEvent tempStore event with exception: ${e.message}"
                )
            } finally {
                // Reset in finally, so a failed replay does not block later flushes.
                flushingTempEvents = false
            }

        }
    }

    /**
     * Changes only the logger, not universalConfig.isDebugMode, so a later setConfig restores the
     * config's flag.
     */
    fun setDebugMode(isDebugLog: Boolean) {
        UniversalTrackLogger.setEnabled(isDebugLog)
    }

    /**
     * Commands are never buffered. Without a local channel, a command is sent remotely only when
     * the config is set, multi-process mode is on and the process is alive; otherwise it is
     * ignored.
     */
    fun exeCommend(commendChannelTag: String, commendData: CommendData) {
        if (commendChannelTag.isNullOrEmpty() || commendData.exeCommend.isNullOrEmpty()) {
            UniversalTrackLogger.logError(
                "UniversalTracker",
                "exeCommend  error : commendChannelTag or exeCommend can not be empty"
            )
            return
        }
        if (EventRouter.getInstance().hasChannel(commendChannelTag)) {
            EventRouter.getInstance().exeCommend(commendChannelTag, commendData)
        } else {
            if (this::universalConfig.isInitialized && universalConfig.isMultiProcess && EventProcessEventReceiver.isEventProcessAlive) {
                executor?.execute {
                    sendCommendToService(commendChannelTag, commendData)
                }
            }
        }
    }


    /**
     * Local-only counterpart of exeCommend, with the same emptiness checks.
     */
    fun routeCommend(commendChannelTag: String, commendData: CommendData) {
        if (commendChannelTag.isNullOrEmpty() || commendData.exeCommend.isNullOrEmpty()) {
            UniversalTrackLogger.logError(
                "UniversalTracker",
                "trackEvent  error : eventChannelTag or eventKey can not be empty"
            )
            return
        }
        EventRouter.getInstance().exeCommend(commendChannelTag, commendData)
    }

    /**
     * Nothing is sent when getEventProcessService returns null.
     */
    private fun sendCommendToService(commendChannelTag: String, commendData: CommendData) {
        EventProcessServiceManager.getInstance().getEventProcessService()?.exeCommend(commendChannelTag, commendData)
    }

    /**
     * The instance is created on first access to InstanceHolder, which happens through
     * getInstance.
     */
    private object InstanceHolder {
        private val instance = UniversalTracker()
        fun getInstance(): UniversalTracker {
            return instance
        }
    }

    companion object {
        fun getInstance(): UniversalTracker {
            return InstanceHolder.getInstance()
        }

    }
}
