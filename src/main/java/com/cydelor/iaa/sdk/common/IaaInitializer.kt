package com.cydelor.iaa.sdk.common

import android.content.Context
import com.cydelor.common.utils.Logger
import com.cydelor.iaa.sdk.IaaServer
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Starts the IAA sdk: keeps the application context and the one background executor that stores
 * events and works out conditions, and fetches the configs from the IAA server. The server's host
 * is the system property [HOST_PROPERTY] (the tree has no built-in one); without it the sdk waits
 * and is not ready, and events tracked meanwhile are dropped.
 */
object IaaInitializer {

    private const val TAG = "IaaInitializer"
    const val HOST_PROPERTY = "iaa.server.host"

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var started = false

    private val executor: Executor = Executors.newSingleThreadExecutor { Thread(it, "iaa-sdk").apply { isDaemon = true } }

    /** Called at the app's start; fetches the configs once a host is set. */
    fun init(context: Context) {
        if (appContext == null) appContext = context.applicationContext
        ensureStarted()
    }

    @Synchronized
    private fun ensureStarted() {
        val context = appContext ?: return
        if (started) return
        val host = System.getProperty(HOST_PROPERTY)
        if (host.isNullOrEmpty()) {
            Logger.warn(TAG, "no IAA server host ($HOST_PROPERTY) yet")
            return
        }
        IaaServer.setApiHost(host)
        IaaServer.setResourceHost(host.trimEnd('/'))
        IaaServer.init(context, executor)
        IaaServer.fetchAutoConfig(context, null, executor)
        started = true
    }

    fun context(): Context? = appContext

    fun getAppContext(): Context = checkNotNull(appContext) { "IAA sdk not initialized" }

    fun executor(): Executor = executor

    /** Initialized with a server host; a host set after init starts the fetch here. */
    fun isReady(): Boolean {
        ensureStarted()
        return started
    }

    fun runWhenReady(block: () -> Unit) {
        if (isReady()) block()
    }
}
