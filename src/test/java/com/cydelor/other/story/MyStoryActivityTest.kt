/*
 * A Robolectric test of My Story over a video saved in the shared Movies folder. It starts the
 * servers, clears preferences, resets the tap guard and installs the media store. It then saves a
 * 256-byte file as VID_1.mp4 through FileUtil.insertImage and turns NEW_STYLE off. The home's
 * search-or-story button starts My Story, which lists one row, and tapping its thumbnail starts
 * the share page with "my_story" and a path whose bytes equal the source. restoreStyle sets
 * NEW_STYLE back to true after the test.
 */
package com.cydelor.other.story

import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppChannel
import com.cydelor.base.AppPreferences
import com.cydelor.base.util.FileUtil
import com.cydelor.home.main.HomeActivity
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.mivii.mvlite.editor.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** My Story as an old-style home's story button opens it, over the videos that the app saved. */
@RunWith(RobolectricTestRunner::class)
class MyStoryActivityTest {

    /**
     * A getter, so each use reads the current test's Application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun restoreStyle() {
        // Runs whether the test passes or fails, so later tests see NEW_STYLE true.
        AppChannel.NEW_STYLE = true
    }

    @Test
    fun `a saved video shows on my story from home's story button and opens the share page with its file`() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        DeviceMedia.install()
        // Saved as PreviewExportHelper saves: a VID_ file in the shared Movies through the media store.
        val src = File(app.cacheDir, "export.mp4").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        // !! fails the test at once if the insert returns null.
        FileUtil.insertImage(app, src.path, File(movies, "VID_1.mp4").path, 0, "video/mp4")!!
        // Set before HomeActivity is built, so the same button that starts search in
        // HomeActivityTest starts My Story here.
        AppChannel.NEW_STYLE = false

        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        home.findViewById<View>(R.id.view_search_or_story).performClick()
        // Launches the intent Robolectric recorded, since a click alone does not run the next
        // page.
        val story = AppHost.launch(shadowOf(home).nextStartedActivity)
        val list = story.findViewById<RecyclerView>(R.id.story_list)
        // One laid-out child means the saved video's row has been bound.
        idleUntil("saved video row") { list.childCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)

        list.getChildAt(0).findViewById<View>(R.id.story_thumb).performClick()
        val share = shadowOf(story).nextStartedActivity
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share.component!!.className)
        assertEquals("my_story", share.getStringExtra("key_mv_from"))
        // The bytes match, so the path points to the saved copy of export.mp4.
        assertArrayEquals(src.readBytes(), File(share.getStringExtra("key_mv_path")!!).readBytes())
    }
}
