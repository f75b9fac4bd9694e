/*
 * Drives the editor's music flow end to end under Robolectric. A device track is handed back to
 * the editor as the local picker's result, and the editor then starts the clip page for a result.
 * The test launches that page, scrolls its wave strip and confirms, then feeds the clip page's
 * result back to the editor. The editor's player has to exist before the pick, because the check
 * at the end reads the editor's private player field by reflection.
 */
package com.cydelor.edit.clip

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.edit.CombineEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.openEditor
import com.cydelor.host.resetTapGuard
import com.cydelor.host.runFor
import com.cydelor.slideplayer.module.music.AudioInfo
import com.cydelor.slideplayer.module.music.MusicConfig
import com.cydelor.slideplayer.module.player.PlayerManager
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The music start-point page "/edit/combineclip" as the editor's music panel opens it after a pick. */
@RunWith(RobolectricTestRunner::class)
class CombineClipActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
        resetTapGuard()
        // as the pre-edit does before the editor opens
        LaunchHelper.getInstance()!!.registerMusicComponent()
    }

    @Test
    fun `a device track becomes the template's music from the start chosen on the clip page`() {
        val editor = openEditor()
        // The music buttons are pressed only once the editor has built its player, since the final
        // assertion reads that same player.
        idleUntil("the editor's player") { player(editor) != null }
        // Sixty-four zero bytes are enough here, because only the file's path is checked later.
        val song = File(app.cacheDir, "song.mp3").apply { writeBytes(ByteArray(64)) }
        editor.findViewById<View>(R.id.music_local).performClick()
        val local = shadowOf(editor).nextStartedActivityForResult
        // Answers the local picker's request as that page would: RESULT_OK with an AudioInfo for
        // the song under the key "audioInfo".
        shadowOf(editor).receiveResult(local.intent, Activity.RESULT_OK, Intent().putExtra("audioInfo", AudioInfo(song.path, "song", 9000) as Parcelable))

        // The editor reacts to the pick by starting the clip page for a result, and that started
        // intent is read here.
        val clip = shadowOf(editor).nextStartedActivityForResult
        assertEquals("com.cydelor.edit.clip.CombineClipActivity", clip.intent.component!!.className)
        val page = AppHost.launch(clip.intent)
        val strip = page.findViewById<MusicClipView>(R.id.music_clip_view)
        idleUntil("the clip strip") { strip.isEnabled }
        val root = page.window.decorView
        // Measured and laid out at 1080×1920 so the recycler has child views with real widths
        // before the scroll below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // The template lasts 3 s: each wave item stands for 600 ms; the user drags the start two items on.
        val waves = page.findViewById<RecyclerView>(R.id.music_clip_recycler_view)
        // Two child widths at 600 ms each give 2 × 600 = 1200 ms, which is the start time asserted
        // at the end.
        waves.scrollBy(2 * waves.getChildAt(0).width, 0)
        runFor(600)
        page.findViewById<View>(R.id.music_clip_confirm).performClick()
        idleUntil("the clip page's result") { page.isFinishing }

        // Returns the clip page's result code and intent to the editor under the original request,
        // as the system does after the page finishes.
        shadowOf(editor).receiveResult(clip.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        idleUntil("the template's music") { (player(editor)?.bgMusicConfig as? MusicConfig)?.filePath == song.path }
        // The start time must be 1200 ms, within a tolerance of 1.0.
        assertEquals(1200.0, (player(editor)!!.bgMusicConfig as MusicConfig).startTime.toDouble(), 1.0)
    }

    /**
     * Reads CombineEditActivity's private playerManager field by reflection, and returns null
     * until the editor has made its player.
     */
    private fun player(editor: Activity): PlayerManager? =
        CombineEditActivity::class.java.getDeclaredField("playerManager").apply { isAccessible = true }.get(editor) as PlayerManager?

}
