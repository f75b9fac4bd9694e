/*
 * Feeds RemoteMessage data maps into the messaging service the manifest declares, then inspects
 * what NotificationManager holds under id 22168. messagingService resolves the service class from
 * the package's MESSAGING_EVENT intent filter, so no class name is written into the test. single()
 * fails unless exactly one service matches. The actiontype, viewtype, title, description and
 * weburl keys decide the notification text and the page its content intent opens.
 */
package app.push

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push message reaches the app's messaging service as the messaging client hands it over. */
@RunWith(RobolectricTestRunner::class)
class PushServiceTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * A getter, so each read takes a fresh shadow of the app's notification manager.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The service that the manifest names for MESSAGING_EVENT, created as the system creates it. */
    private fun messagingService(): FirebaseMessagingService {
        val query = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(query, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<out Service>
        // setupService runs the service's create step before any message is delivered, as the
        // system would.
        return Robolectric.setupService(type) as FirebaseMessagingService
    }

    @Test
    fun `a push message posts the app's notification that opens home`() {
        messagingService().onMessageReceived(RemoteMessage(mapOf(
            "actiontype" to "1", "viewtype" to "1", "title" to "New templates", "description" to "Try the new AI styles"
        )))

        // Every push is posted under id 22168, so a later message replaces an earlier one and the
        // lookup returns the newest.
        val posted = notifications.getNotification(22168)
        assertEquals("New templates", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Try the new AI styles", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("PushNotify", posted.channelId)
        val opens = shadowOf(posted.contentIntent).savedIntent
        // actiontype 1 with viewtype 1 opens the home activity.
        assertEquals("com.cydelor.home.AiPhotoHomeActivity", opens.component!!.className)
    }

    @Test
    fun `an open-browser push opens its web address, and without one home`() {
        val service = messagingService()
        service.onMessageReceived(RemoteMessage(mapOf(
            "actiontype" to "2", "viewtype" to "2", "weburl" to "https://example.com/sale", "title" to "Sale"
        )))
        // With actiontype 2 and viewtype 2, the content intent is an ACTION_VIEW for the weburl
        // value.
        val web = shadowOf(notifications.getNotification(22168).contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(Uri.parse("https://example.com/sale"), web.data)

        // The same actiontype with viewtype 1 and no weburl opens home instead.
        service.onMessageReceived(RemoteMessage(mapOf("actiontype" to "2", "viewtype" to "1", "title" to "Sale")))
        val home = shadowOf(notifications.getNotification(22168).contentIntent).savedIntent
        assertEquals("com.cydelor.home.AiPhotoHomeActivity", home.component!!.className)
        // The fall-through into case 3 starts home at once as well.
        assertEquals("com.cydelor.home.AiPhotoHomeActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun `a push without a view type is dropped`() {
        // Without viewtype, nothing is posted, even though actiontype and title are present.
        messagingService().onMessageReceived(RemoteMessage(mapOf("actiontype" to "1", "title" to "New templates")))

        assertTrue(notifications.allNotifications.isEmpty())
    }
}
