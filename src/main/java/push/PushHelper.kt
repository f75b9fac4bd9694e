package push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Readies the app for pushes: the "PushNotify" channel that PushNotifier posts to exists before
 * the first push arrives.
 */
object PushHelper {
    fun init(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel("PushNotify") == null) {
                val channel = NotificationChannel("PushNotify", "PushNotify", NotificationManager.IMPORTANCE_HIGH)
                channel.description = "PushNotify"
                manager.createNotificationChannel(channel)
            }
        }
    }
}
