/*
 * Sets up the app process. attachBaseContext records launch state first. onCreate then branches on
 * the process name: the event process gets only Firebase and the universal tracker and returns
 * early. The main process initializes storage, preferences, context, traffic source, ads and
 * remote config, then registers a lifecycle observer and the push channel. The memory callbacks
 * release image and component caches only in the main editor process.
 */
package com.cydelor.vibe

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import android.app.NotificationChannel
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.matrix.hook.HookManager
import com.tencent.matrix.hook.memory.WVPreAllocHook
import com.tencent.matrix.hook.pthread.PthreadHook
import com.tencent.matrix.util.DeviceUtil
import com.ufoto.trafficsource.TrafficSourceSdk
import com.cydelor.base.AppPreferences
import com.cydelor.base.LaunchHelper
import com.cydelor.base.UniversalTrackerConfig
import com.cydelor.base.utils.FirebaseRemoteConfigUtil
import com.cydelor.base.net.NetHelper
import com.cydelor.common.utils.ActivityUtil
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.ProcessUtil
import com.cydelor.home.AppLifecycleObserver
import com.cydelor.home.PhotaService
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.storagesdk.StorageSdk
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp

import ads.AdManager
import com.cydelor.iaa.sdk.common.IaaInitializer
import config.TrafficConfig
import startup.StartupHelper

class VibeApplication : MultiDexApplication(), IComponentApp {

    companion object {
        private var isFirstLaunch: Boolean = false
        fun setFirstLaunch(firstLaunch: Boolean) {
            isFirstLaunch = firstLaunch
        }
    }

    /**
     * Channels exist only from API 26, so older versions skip creating one but still reach the
     * token request below.
     */
    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("PushNotify", "PushNotify", NotificationManager.IMPORTANCE_HIGH)
            channel.description = "PushNotify"
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        // The token arrives asynchronously after this method returns; a failed task logs a warning
        // with its exception and stops, a successful one only logs the token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("FirebaseMessageService", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            val token = task.result
            Log.d("FirebaseMessageService", "FCM Token: $token")
        }
    }

    private fun initHooks() {
        if (!DeviceUtil.a()) {
            Logger.debug("Matrix", "app initHooks 32bit")
            try {
                val pthreadConfig = PthreadHook.INSTANCE
                pthreadConfig.g(false)
                val hookConfig = PthreadHook.a_2().b(true).a(".*/app_tbs/.*").a(".*/libany\\.so$")
                pthreadConfig.f(".*").j(true).h(true)
                HookManager.INSTANCE.a(pthreadConfig.i(hookConfig))
                HookManager.INSTANCE.a(WVPreAllocHook.INSTANCE) // 注册 Hook
                HookManager.INSTANCE.c() // 开始执行
            } catch (e: HookManager.HookFailedException) {
                e.printStackTrace()
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        // Runs before onCreate, so the starting flag and start time are set before any startup
        // work there begins.
        super.attachBaseContext(base)
        LaunchHelper.setAppStarting(true)
        LaunchHelper.setAppStartTime(System.currentTimeMillis())
    }

    override fun initModuleApp(application: Application) {
        // Each configured name is loaded by reflection and built with its no-argument constructor;
        // a class that is missing, inaccessible or not instantiable is skipped silently and the
        // loop continues. Each module receives this application rather than the argument.
        for (moduleApp in IComponentApp.ModuleConfig.getModuleApps()) {
            try {
                val clazz = Class.forName(moduleApp)
                val obj = clazz.newInstance() as IComponentApp
                obj.initModuleApp(this)
            } catch (e: ClassNotFoundException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InstantiationException) {
            }
        }
    }

    fun initModuleData(application: Application) {
    }

    @SuppressLint("Range")
    override fun onCreate() {
        super.onCreate()
        ActivityUtil.setEnabled(false)

        // The event process stops after Firebase and tracker setup, so none of the main-process
        // work below, including the push channel, runs there.
        if (ProcessUtil.getProcessName(this@VibeApplication) == "com.mivii.mvlite.editor:event") {
            Logger.info("UniversalTracker", "event process start")
            FirebaseApp.initializeApp(this@VibeApplication)
            val tracker = UniversalTracker.getInstance()
            tracker.setConfig(UniversalTrackerConfig.create(this, true))

            return
        }

        PhotaService.show(this)

        FirebaseApp.initializeApp(this)

        StartupHelper.getInstance().init(this)

        StorageSdk.init(this)

        AppPreferences.setPassiveLaunch(false)

        // AppContext must be initialized here because the traffic SDK init below reads
        // AppContext.getContext().
        AppContext.init(this)

        val netHelper = NetHelper
        netHelper.getHost()

        // Debug and logging are both off; the built config goes to the SDK with the network host,
        // and the SDK is attached to this application only after ads, remote config and the
        // launch-time log.
        val base = TrafficConfig.Builder()
        base.setDebug(false)
        base.setLogEnabled(false)
        val config = base.build()
        val sdk = TrafficSourceSdk.getInstance()
        sdk.init(AppContext.getContext(), config, netHelper.getHost())

        AdManager.init(this)
        IaaInitializer.init(this)
        FirebaseRemoteConfigUtil.getInstance().getRemoteConfigData(this)

        LaunchHelper.getInstance()?.logTime("application_create_time")

        sdk.attach(this)
        // The observer sits on the whole-process lifecycle, so it follows the app moving between
        // foreground and background rather than single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))

        createNotificationChannel(this);
    }


    override fun onLowMemory() {
        Logger.debug("MemoryTest", "app onLowMemory")
        super.onLowMemory()
        val processName = ProcessUtil.getProcessName(this@VibeApplication)
        // Both memory callbacks act only in the main process, and the component cache is cleared
        // only once the factory reports it is initialized.
        if (processName == "com.mivii.mvlite.editor") {
            Glide.get(this@VibeApplication).clearMemory()

            val componentManager = ComponentFactory
            if (componentManager.getInstance().isInitialized()){
                componentManager.getInstance().getCacheComponent().clearCache()
            }
        }

    }

    override fun onTrimMemory(level: Int) {
        Logger.debug("MemoryTest", "app onTrimMemory level: $level")
        super.onTrimMemory(level)
        val processName = ProcessUtil.getProcessName(this@VibeApplication)
        if (processName == "com.mivii.mvlite.editor") {
            // Glide receives the trim level, but the component cache is cleared entirely at any
            // level.
            Glide.get(this@VibeApplication).trimMemory(level)

            val componentManager = ComponentFactory
            if (componentManager.getInstance().isInitialized()){
                componentManager.getInstance().getCacheComponent().clearCache()
            }
        }



    }
}
