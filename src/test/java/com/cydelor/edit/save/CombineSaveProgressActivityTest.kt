/*
 * Tests the save-progress page reached through /edit/combinesaveprogress, which ends by starting
 * CombineShareActivity. In the first case a one-frame MP4 built from a blue JPEG is the fusion
 * file for a non-VIP save. The test finds its copy in the media store's Movies/ listing, decodes
 * the first JPEG frame and counts pixels whose green channel is above 60. A pure-blue frame has
 * none, so those pixels come from the watermark. In the second case an aigc_creation with only
 * key_mv_path goes on with that same path.
 */
package com.cydelor.edit.save

import android.graphics.Point
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** The AI result's save page as the preview opens it with a video result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CombineSaveProgressActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun `a non-VIP user's video result is saved into Movies with the watermark burned in`() {
        StandInServers.start()
        // Starts the case from empty stored preferences.
        AppPreferences.defaultStorage?.clear()
        DeviceMedia.install()
        // A video as the AI server hands one: one blue frame.
        val blue = BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = java.awt.Color.BLUE; fillRect(0, 0, 360, 640); dispose() }
        }
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(blue, "jpg", it) }.toByteArray()
        // aiserver.Mp4.ofJpeg wraps the JPEG bytes as an MP4, the form in which the AI server
        // hands back a video.
        val video = File(app.cacheDir, "result.mp4").apply { writeBytes(aiserver.Mp4.ofJpeg(jpeg)) }

        AppHost.launch(
            AppHost.intentFor("/edit/combinesaveprogress")
                .putExtra("key_mv_from", "preview_page")
                .putExtra("template_ratio", 9f / 16)
                .putExtra("video_preview_resolution", Point(360, 640))
                .putExtra("fusion_resource_path", video.path)
        )
        // Waits up to 10 s for the next page that the save starts.
        val share = AppHost.awaitNextPage(Duration.ofSeconds(10))!!
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share.component!!.className)
        val name = File(share.getStringExtra("key_mv_path")!!).name
        val columns = arrayOf("_data", "_display_name")
        // Lists Movies/ and pairs each display name with its _data path; first() throws if the
        // share page's file name is missing from the listing.
        val saved = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "relative_path=?", arrayOf("Movies/"), null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(1) to c.getString(0) else null }.toList() }
            .first { it.first == name }.let { File(it.second) }
        val bytes = saved.readBytes()
        // Finds the first JPEG start marker, 0xFF 0xD8, in the saved file and decodes the frame
        // from that offset.
        val start = (0 until bytes.size - 1).first { bytes[it] == 0xFF.toByte() && bytes[it + 1] == 0xD8.toByte() }
        val frame = ImageIO.read(ByteArrayInputStream(bytes, start, bytes.size - start))
        assertEquals(360, frame.width)
        // (rgb shr 8) and 0xFF is the green channel. The source frame is pure blue, whose green is
        // 0, so any pixel above 60 must come from the watermark.
        val marked = (0 until 360).sumOf { x -> (0 until 640).count { y -> (frame.getRGB(x, y) shr 8 and 0xFF) > 60 } }
        // More than 100 such pixels are required across the 360×640 frame.
        assertTrue("pixels of the watermark: $marked", marked > 100)
    }

    @Test
    fun `an AI creation's picture, with no fusion file, goes on to the share page`() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        // Three bytes are enough here, because only the path is compared afterwards.
        val picture = File(app.cacheDir, "creation.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }

        AppHost.launch(
            AppHost.intentFor("/edit/combinesaveprogress")
                .putExtra("key_mv_path", picture.path)
                .putExtra("key_mv_from", "aigc_creation")
        )
        val share = AppHost.awaitNextPage(Duration.ofSeconds(10))!!
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share.component!!.className)
        // The share page receives exactly the path that was passed in.
        assertEquals(picture.path, share.getStringExtra("key_mv_path"))
    }
}
