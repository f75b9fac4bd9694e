/*
 * Tests the video crop page started for request 577, once through the real editor (template 204,
 * tapping the layer's crop action) and twice through open(), which builds the same route by hand.
 * video() writes a file from aiserver.Mp4.ofJpeg and registers its duration, size and first frame
 * with the Robolectric retriever shadow, so the page sees a one-second 320 x 640 video. Tapping
 * thumbImage confirms: on success the page finishes with RESULT_OK and returns clip start, area,
 * padding and a new clip path; on an unreadable file it shows a toast and stays open.
 */
package com.cydelor.edit.videocrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calnonex.component.base.ComponentFactory
import com.cydelor.base.ArouterHolder
import com.cydelor.base.util.RouteNavigator
import com.cydelor.codecsdk.util.GxMediaUtil
import com.cydelor.edit.view.CombineEditorPhotoList
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.openEditor
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The video crop page as the editor's layer popup opens it for a video layer (request 577; template 204 of the content stand-in). */
@RunWith(RobolectricTestRunner::class)
class VideoCropActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** A one-second 320 x 640 video, as the device's retriever reads it. */
    private fun video(): String {
        val frame = Bitmap.createBitmap(320, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The red frame is compressed to JPEG at quality 90 and becomes the video's contents.
        val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val path = File(app.cacheDir, "layer.mp4").apply { writeBytes(aiserver.Mp4.ofJpeg(jpeg)) }.path
        // The shadow looks up metadata by exact path, so these entries apply only to this file;
        // without them the page would read no duration or size.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640")
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame)
        return path
    }

    /** Opens the page by hand with the extras that the editor's onCropClick gives for its 9:16 slide. */
    private fun open(path: String): Activity {
        // A plain set-up Activity serves as the caller, so its shadow can record the result
        // request.
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Start 0, the full unit area, zero padding, ratio 0.5625 (9 / 16) and a 1000 ms duration
        // that matches the registered metadata.
        val route = ArouterHolder.getInstance().build("/edit/videocrop")
            .withLong("key_clip_start", 0L)
            .withParcelable("key_clip_area", RectF(0f, 0f, 1f, 1f))
            .withParcelable("key_clip_padding", PointF())
            .withString("key_clip_path", path)
            .withFloat("template_ratio", 0.5625f)
            .withLong("key_clip_duration", 1000L)
        RouteNavigator.navigateForResult(route, editor, 577)
        val started = shadowOf(editor).nextStartedActivityForResult
        // Checks that the route keeps the request code the result is later matched on.
        assertEquals(577, started.requestCode)
        return AppHost.launch(started.intent)
    }

    @Test
    fun `the editor's crop on a video layer opens the page, and its confirm clips the layer's video to the frame`() {
        StandInServers.start(ads = false)
        val editor = openEditor(204, video())
        val strip = editor.findViewById<CombineEditorPhotoList>(R.id.id_mv_list)
        // The strip's second child is the row of layer cells; its single cell appears only after
        // layout.
        val row = strip.getChildAt(1) as RecyclerView
        idleUntil("layer strip laid out") { row.childCount == 1 }
        row.getChildAt(0).performClick()
        // Idling the main looper lets the tapped cell's popup show before latestPopupWindow is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).latestPopupWindow!!.contentView.findViewById<View>(R.id.replace_crop).performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(577, started.requestCode)
        val page = AppHost.launch(started.intent)
        assertEquals("com.cydelor.edit.videocrop.VideoCropActivity", page.javaClass.name)
        val overlay = page.findViewById<View>(R.id.videoView)
        idleUntil("the page laid out") { overlay.width > 0 }
        // The 9:16 frame that the page sets on the overlay for its size.
        val frameHeight = overlay.height
        // Integer arithmetic: for an 1000 x 1600 overlay, 1600 / 16 * 9 = 900, (1000 - 900) / 2 *
        // 2 = 100, width 900; for 1001 wide the margin is still 100, so the width is 901.
        val frameWidth = overlay.width - (overlay.width - frameHeight / 16 * 9) / 2 * 2

        page.findViewById<View>(R.id.thumbImage).performClick()
        idleUntil("the page's result") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val result: Intent = shadowOf(page).resultIntent
        // Start and area come back as they were sent.
        assertEquals(0L, result.getLongExtra("key_clip_start", -1L))
        assertEquals(RectF(0f, 0f, 1f, 1f), result.getParcelableExtra<RectF>("key_clip_area"))
        // The clip is a new video of the part inside the frame: the frame's shape, not the source's.
        val clipped = result.getStringExtra("key_clip_path")!!
        val info = GxMediaUtil.getMediaInfo(clipped)
        // The clip's aspect ratio must be within 0.02 of the frame's.
        assertEquals(frameWidth.toFloat() / frameHeight, info.width.toFloat() / info.height, 0.02f)

        // The editor puts the clip into the layer.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result)
        // The layer is found by its id "video_1", and the wait ends once its target path is the
        // clipped file.
        val cell = ComponentFactory.getInstance().getStaticEditComponent()!!.getCellViewViaLayerId("video_1")!!
        idleUntil("the clip in the layer") { cell.staticElement.localImageTargetPath == clipped }
    }

    @Test
    fun `a drag moves the video under the frame only as far as the video reaches`() {
        val page = open(video())
        val overlay = page.findViewById<View>(R.id.videoView)
        idleUntil("the page laid out") { overlay.width > 0 }
        // The 320 x 640 video covers the 9:16 frame edge to edge across, with a little room above
        // and below: a long drag down and right moves it down by that room and not sideways.
        val time = SystemClock.uptimeMillis()
        // Down at (100, 100), move and up at (200, 200), all with the same timestamps: a drag of
        // 100 on each axis.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f).forEach { (action, by) ->
            overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f + by, 100f + by, 0))
        }

        page.findViewById<View>(R.id.thumbImage).performClick()
        idleUntil("the page's result") { page.isFinishing }
        val padding = shadowOf(page).resultIntent.getParcelableExtra<PointF>("key_clip_padding")!!
        // Across, the video fills the frame, so there is no horizontal room and x stays exactly 0.
        assertEquals(0f, padding.x, 0f)
        // At equal widths the frame shows 320 / 0.5625 ≈ 569 of the 640 rows; y must be above 0
        // and below 0.1.
        assertTrue("padding $padding", padding.y > 0f && padding.y < 0.1f)
    }

    @Test
    fun `a file the codec cannot read shows the failure and keeps the page open`() {
        // 64 zero bytes, with metadata that still describes a valid video, so the page opens and
        // fails only when it clips.
        val path = File(app.cacheDir, "broken.mp4").apply { writeBytes(ByteArray(64)) }.path
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640")
        val page = open(path)

        page.findViewById<View>(R.id.thumbImage).performClick()
        idleUntil("the failure toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(page.getString(R.string.v), ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        // The crop area stays enabled after the failure, so the user can try again.
        assertTrue(page.findViewById<View>(R.id.cropLayout).isEnabled)
    }
}
