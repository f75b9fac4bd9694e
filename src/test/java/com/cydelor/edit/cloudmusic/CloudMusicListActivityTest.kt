package com.cydelor.edit.cloudmusic

import ads.AdManager
import android.app.Activity
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.util.RouteNavigator
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The cloud music page as the editor's music panel opens it, over the content server's music list. */
@RunWith(RobolectricTestRunner::class)
class CloudMusicListActivityTest {

    @Before
    fun setUp() {
        StandInServers.start()
        StandInServers.freshAds()
        // Stored preferences are cleared so that each test starts from the same stored state.
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
    }

    private fun openFromEditor(): Activity {
        // A plain Activity stands in for the editor, since only its record of started activities
        // is needed.
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Routed for a result with request 571, so that when the page finishes its result can be
        // read from the shadow.
        RouteNavigator.navigateForResult(ArouterHolder.getInstance().build("/edit/combinecloudmusic"), editor, 571)
        return AppHost.launch(shadowOf(editor).nextStartedActivityForResult.intent)
    }

    /** The served group "Pop" (after the favourites and the hot copies): its track rows, laid out. */
    private fun popTracks(page: Activity): RecyclerView {
        val pager = page.findViewById<MusicListViewPager>(R.id.music_list_pager)
        // The pager holds three groups once the server's list arrives, and index 2 is Pop, after
        // the favourites and the hot copies.
        idleUntil("the served groups") { pager.adapter?.count == 3 }
        pager.currentItem = 2
        val root = page.window.decorView
        // Measures and lays out the whole page so that the pager and its lists create their child
        // views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // A ViewPager can keep neighbouring pages as children too, so the Pop list is found as the
        // first list with exactly 2 rows, not by its position.
        val list = (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }.first { it.adapter!!.itemCount == 2 }
        // Laid out again, 1600 high, so that its rows exist as children to search.
        list.layout(0, 0, 1080, 1600)
        return list
    }

    private fun useTrack(list: RecyclerView, name: String) {
        // Only rows that have been laid out are searched; a name that is not on screen makes
        // first() throw NoSuchElementException.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.music_track_name).text == name }
        row.findViewById<View>(R.id.music_track_use).performClick()
    }

    private fun pickedPath(page: Activity): String? {
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Reads the parcelable under "audioInfo" and takes its IAudioInfo path, so a missing extra
        // fails at the cast.
        return (shadowOf(page).resultIntent.getParcelableExtra<Parcelable>("audioInfo") as IAudioInfo).path
    }

    @Test
    fun `a locked track comes back after a non-VIP user watches the rewarded ad`() {
        val page = openFromEditor()
        val list = popTracks(page)
        // The rewarded slot "48" is loaded and awaited first, so the prompt's watch-ad button has
        // an ad ready to show.
        AdManager.load("48")
        idleUntil("rewarded ad") { AdManager.isReady("48") }

        useTrack(list, "Night Drive")
        val prompt = page.findViewById<View>(R.id.unlock_dialog)
        idleUntil("unlock prompt") { prompt.visibility == View.VISIBLE }
        // While the track is still locked, the page has set no result.
        assertTrue(shadowOf(page).resultIntent == null)
        prompt.findViewById<View>(R.id.unlock_watch_ad).performClick()
        idleUntil("ad page") { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewWithTag<View>("stand_in_ad_close") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>("stand_in_ad_close").performClick()
        idleUntil("the page's result") { page.isFinishing }

        val path = pickedPath(page)!!
        // The path must end in music_9002/track.mp3 and exist as a file on disk.
        assertTrue(path, path.endsWith("music_9002/track.mp3") && File(path).isFile)
    }

    @Test
    fun `a VIP user gets a locked track at once`() {
        AppPreferences.setVip(true)
        val page = openFromEditor()
        useTrack(popTracks(page), "Night Drive")
        idleUntil("the page's result") { page.isFinishing }
        // For a VIP user the unlock prompt stays GONE the whole time.
        assertEquals(View.GONE, page.findViewById<View>(R.id.unlock_dialog).visibility)
        assertTrue(pickedPath(page)!!.endsWith("music_9002/track.mp3"))
    }
}
