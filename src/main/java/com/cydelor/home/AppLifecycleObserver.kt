/*
 * Shows a tip notification whenever the observed lifecycle stops and removes it when that
 * lifecycle starts again. The constructor creates the high-importance tip channel on Android O and
 * above. onStop builds the notification on that channel and posts it under tipNotificationId.
 * onStart cancels that same ID, so the two callbacks stay paired only through this shared value.
 */
package com.cydelor.home

import android.Manifest
import android.app.NotificationManager
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.common.utils.Logger
import com.cydelor.home.main.AiPhotoHomeActivity
import app.tracking2.EventTracker

class AppLifecycleObserver(private val context: Context) : DefaultLifecycleObserver {

    /**
     * onStart can cancel only what onStop posted because both calls use this one ID.
     */
    private val tipNotificationId = 32
    /**
     * Must match the channel created in init, because on O and above a notification posted to a
     * channel that does not exist is not shown.
     */
    private val tipChannelId = "32"

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                tipChannelId,
                "Phota-tip",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Phota-tip"
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Cancelling an ID that is not currently posted does nothing, so this is harmless on the first
     * start.
     */
    override fun onStart(owner: LifecycleOwner) {
        Logger.debug("AppLifecycleObserver", "onEnteredForeground")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(tipNotificationId)
    }

    override fun onStop(owner: LifecycleOwner) {
        Logger.debug("AppLifecycleObserver", "onEnteredBackground")
        // The flags start the home activity in a fresh task and clear any existing one. The extra
        // lets the activity tell that it was opened from this tip.
        val intent = Intent(context, AiPhotoHomeActivity::class.java).apply {
            putExtra("from_notification", true)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with FLAG_IMMUTABLE. Each stop builds an equal intent, so the system
        // hands back the same PendingIntent rather than piling up new ones.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // 2. 构建通知
        val builder = NotificationCompat.Builder(context, tipChannelId)
            .setSmallIcon(HomeDrawableRes.notificationIcon)
            .setContentTitle(context.getString(HomeStringRes.tipTitle))
            .setContentText(context.getString(HomeStringRes.tipContent))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)

        // 3. 发送通知（检查权限）
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // The tip is posted, and the show event logged, only when POST_NOTIFICATIONS is granted.
        // Otherwise the built notification is dropped.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            EventTracker.logEvent("notify_information_show")
            notificationManagerCompat.notify(tipNotificationId, builder.build())
        }
    }

    companion object

}
