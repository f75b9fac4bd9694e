package notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import java.util.concurrent.TimeUnit

/**
 * Posts the push notifications: a text one, and an image one with the picture of imageUri as its
 * big picture. Both show the picture of iconUri as the large icon where it loads, and go to the
 * "PushNotify" channel (PushHelper) unless another channel is named.
 */
object NotificationHelper {

    private const val DEFAULT_CHANNEL = "PushNotify"

    private var smallIcon = 0

    @JvmStatic
    fun setSmallIcon(icon: Int) {
        smallIcon = icon
    }

    @JvmStatic
    fun showTextNotification(
        context: Context, contentIntent: PendingIntent, iconUri: String?, title: String?,
        description: String?, channelId: String?, id: Int
    ) {
        val builder = builder(context, contentIntent, iconUri, title, description, channelId)
            .setStyle(NotificationCompat.BigTextStyle().bigText(description))
        notify(context, id, builder)
    }

    @JvmStatic
    fun showImageNotification(
        context: Context, contentIntent: PendingIntent, iconUri: String?, imageUri: String?,
        title: String?, description: String?, channelId: String?, id: Int
    ) {
        val builder = builder(context, contentIntent, iconUri, title, description, channelId)
        loadBitmap(context, imageUri)?.let {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it).setSummaryText(description))
        }
        notify(context, id, builder)
    }

    private fun builder(
        context: Context, contentIntent: PendingIntent, iconUri: String?, title: String?,
        description: String?, channelId: String?
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channelId ?: DEFAULT_CHANNEL)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(description)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        loadBitmap(context, iconUri)?.let { builder.setLargeIcon(it) }
        return builder
    }

    /** The picture of a URI, or null when there is none or it does not load (as on the main thread). */
    private fun loadBitmap(context: Context, uri: String?): Bitmap? {
        if (uri.isNullOrEmpty()) return null
        return try {
            Glide.with(context.applicationContext).asBitmap().load(uri).submit().get(10, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }

    private fun notify(context: Context, id: Int, builder: NotificationCompat.Builder) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, builder.build())
    }
}
