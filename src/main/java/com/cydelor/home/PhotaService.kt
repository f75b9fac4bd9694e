/*
 * Keeps a foreground service running with an ongoing notification whose custom layout has three
 * shortcut buttons into the home screen. The companion's show() builds that notification on
 * channel "31" and stores it in pendingNotification. onCreate creates the channel, and
 * onStartCommand promotes the service to the foreground with the stored notification under ID 100.
 * show() therefore has to run before the service is started, because onStartCommand only reads the
 * stored value and never builds one.
 */
package com.cydelor.home

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.cydelor.common.utils.Logger
import com.cydelor.home.main.AiPhotoHomeActivity
import app.tracking2.EventTracker

class PhotaService : Service() {

    /**
     * Lights and vibration are off, and the content is hidden on a secure lock screen
     * (VISIBILITY_PRIVATE). The ID "31" must match the one show() builds with.
     */
    private fun createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager.IMPORTANCE_LOW
            } else {
                NotificationManager.IMPORTANCE_HIGH
            }
            val channel = NotificationChannel("31", "Phota-Service", importance)
            channel.description = "Phota 服务运行中"
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Returning null means the service cannot be bound; it can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Logger.debug("PhotaService", "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.debug("PhotaService", "onCreate")
        createNotificationChannel2()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug("PhotaService", "onStartCommand")
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val serviceType = 2
                // On Q and above, a null pendingNotification skips startForeground without an
                // exception. serviceType is passed as the foreground-type argument.
                pendingNotification?.let {
                    startForeground(100, it, serviceType)
                }
            } else {
                // Below Q, a null pendingNotification makes !! throw, and the catch below absorbs
                // it.
                startForeground(100, pendingNotification!!)
            }
            EventTracker.logEvent("notify_function_show")
            Logger.debug("PhotaService", "startForeground success")
        } catch (e: Exception) {
            e.printStackTrace()
            // Only ForegroundServiceStartNotAllowedException, thrown on Android 12 and above when
            // a foreground start is not allowed, stops the service. Other failures leave it
            // running.
            if (Build.VERSION.SDK_INT >= 31) {
                if (e is ForegroundServiceStartNotAllowedException) {
                    stopSelf()
                }
            }
        }
        // START_STICKY asks the system to recreate the service after killing it. The system then
        // calls onStartCommand again with a null intent.
        return START_STICKY
    }

    companion object NotificationHelper {

        /**
         * Held in the companion so it outlives the show() call until the service reads it. Each
         * show() replaces the previous value.
         */
        private var pendingNotification: Notification? = null

        /**
         * The action extra tells the home activity which shortcut was tapped, and the flags open
         * it in a fresh task.
         */
        private fun createLaunchIntent(context: Context, action: String): Intent {
            val launchIntent = Intent(context, AiPhotoHomeActivity::class.java)
            launchIntent.putExtra("event_home_service_call", action)
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return launchIntent
        }

        /**
         * Each button gets its own request code (1, 2, 3). The three intents differ only in
         * extras, which PendingIntent matching ignores, so a shared code would make
         * FLAG_UPDATE_CURRENT merge them into one carrying the last action.
         */
        private fun bindActionButtons(customView: RemoteViews, context: Context) {
            var pendingIntent = PendingIntent.getActivity(
                context, 1, createLaunchIntent(context, "ai_video"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            customView.setOnClickPendingIntent(HomeViewIds.aiVideoButton, pendingIntent)
            pendingIntent = PendingIntent.getActivity(
                context, 2, createLaunchIntent(context, "AI_Enhance"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            customView.setOnClickPendingIntent(HomeViewIds.aiEnhanceButton, pendingIntent)
            pendingIntent = PendingIntent.getActivity(
                context, 3, createLaunchIntent(context, "AI_Expand"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            customView.setOnClickPendingIntent(HomeViewIds.aiExpandButton, pendingIntent)
        }

        fun show(context: Context) {
            // The same RemoteViews serves as both the collapsed and the expanded view, so the
            // buttons appear in both.
            val customView = RemoteViews(context.packageName, HomeBindingIds.serviceNotificationLayout)
            bindActionButtons(customView, context)

            val notification = NotificationCompat.Builder(context, "31")
                .setSmallIcon(HomeDrawableRes.notificationIcon)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(customView)
                .setCustomBigContentView(customView)
                .setOngoing(true)
                .setAutoCancel(false)
                .build()

            setPendingNotification(notification)
        }

        fun setPendingNotification(notification: Notification) {
            pendingNotification = notification
        }
    }
}
