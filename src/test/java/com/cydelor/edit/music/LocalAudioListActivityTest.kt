/*
 * Tests the local music page reached through /edit/combinelocalmusic, over a device media store
 * with one audio file in Music. setUp grants the media permissions, writes the song and registers
 * the music component. openFromEditor routes the page from a bare host activity and launches it.
 * One case checks a row, presses its use button and reads the returned IAudioInfo; the other
 * deletes the song first and expects the empty tip.
 */
package com.cydelor.edit.music

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.base.ArouterHolder
import com.cydelor.base.LaunchHelper
import com.cydelor.base.util.RouteNavigator
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.idleUntil
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The local music page as the editor's music panel opens it, over the device's audio files. */
@RunWith(RobolectricTestRunner::class)
class LocalAudioListActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var song: File

    @Before
    fun setUp() {
        // The permissions are granted before the page opens, so that the page can read the
        // device's media.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
        // DeviceMedia.install returns a root directory, and the song is written under it at
        // Music/song.mp3 as 64 zero bytes.
        song = File(DeviceMedia.install(), "Music/song.mp3").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        // as the pre-edit does before the editor opens
        LaunchHelper.getInstance()!!.registerMusicComponent()
    }

    private fun openFromEditor(): Pair<Activity, Activity> {
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        RouteNavigator.navigateForResult(ArouterHolder.getInstance().build("/edit/combinelocalmusic"), editor, 1)
        return editor to AppHost.launch(shadowOf(editor).nextStartedActivityForResult.intent)
    }

    @Test
    fun `a checked device audio file comes back as the page's result`() {
        val (_, page) = openFromEditor()
        val list = page.findViewById<RecyclerView>(R.id.progress_list)
        // The song is the only audio on the device, so the list must reach exactly one row.
        idleUntil("the device's audio") { list.adapter!!.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)

        // The row is clicked to check it first, and only after that is its use button pressed.
        row.performClick()
        list.layout(0, 0, 1080, 1920)
        row.findViewById<View>(R.id.audio_use).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val picked = shadowOf(page).resultIntent.getParcelableExtra<android.os.Parcelable>("audioInfo") as IAudioInfo
        assertEquals(song.absolutePath, picked.path)
        // The title comes back as "song", which is the file name without .mp3.
        assertEquals("song", picked.title)
    }

    @Test
    fun `without audio on the device the page shows its empty tip`() {
        // The song is deleted before the page opens, so the page's scan finds no audio.
        song.delete()
        val (_, page) = openFromEditor()
        // The refresh button appears once the scan has ended with nothing found.
        idleUntil("the refresh button") { page.findViewById<View>(R.id.btn_refresh).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.empty_tip).visibility)
        assertEquals(0, page.findViewById<RecyclerView>(R.id.progress_list).adapter!!.itemCount)
    }
}
