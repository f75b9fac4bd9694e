/*
 * Sends one feedback through FeedbackSender and reads it back from FeedbackServer's list of
 * received items. The 300-byte picture is passed in FeedbackInfo. The feedback_cache preferences
 * hold the 120-byte screenshot and a path to a file that was never written. The expected file map
 * holds only the two existing files with their sizes, so the missing one must be skipped.
 */
package app.feedback

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.other.setting.feedback.FeedbackInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.FeedbackServer
import java.io.File

/** A feedback sent reaches the feedback server with its fields and its pictures. */
@RunWith(RobolectricTestRunner::class)
class FeedbackSenderTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun `a feedback reaches the feedback server with its pictures and the cached screenshot that exists`() {
        StandInServers.start()
        val picture = File(app.cacheDir, "pick.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        val screenshot = File(app.cacheDir, "shot.png").apply { writeBytes(ByteArray(120)) }
        // commit writes synchronously, so both paths are stored before send reads them.
        app.getSharedPreferences("feedback_cache", Context.MODE_PRIVATE).edit()
            .putString("first_path", screenshot.path)
            .putString("second_path", File(app.cacheDir, "gone.png").path)
            .commit()
        // The count before sending lets the wait tell this feedback apart from any the server
        // received earlier.
        val before = FeedbackServer.received().size

        FeedbackSender.send(app, FeedbackInfo(app, "user@example.com", "The export stops at 80%", listOf(picture.path)))

        idleUntil("feedback on the server") { FeedbackServer.received().size > before }
        val feedback = FeedbackServer.received().last()
        assertEquals("user@example.com", feedback.fields["email"])
        assertEquals("The export stops at 80%", feedback.fields["description"])
        assertEquals(app.packageName, feedback.fields["packageName"])
        assertEquals(mapOf("pick.jpg" to 300L, "shot.png" to 120L), feedback.files)
    }
}
