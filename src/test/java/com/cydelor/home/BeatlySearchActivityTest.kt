/*
 * Tests the search page against served templates. setUp starts the servers without ads, clears
 * preferences, resets the tap guard and waits until TemplateSourceManager has loaded the group
 * list before any page opens. search() types a word, taps search and lays the result list out so
 * its view holders can be read. The search history kept in AppPreferences is what links the two
 * visits in the second test.
 */
package com.cydelor.home

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.view.TagLayout
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeatlySearchActivityTest {

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        TemplateSourceManager.getInstance().init(app)
        var done = false
        // Both the success and the failure callback set done, so the wait ends either way and any
        // failure shows in the assertions.
        TemplateSourceManager.instance.requestTemplateGroupList(app, { done = true }, { done = true })
        idleUntil("served templates") { done }
    }

    private fun search(page: Activity, word: String): RecyclerView {
        page.findViewById<EditText>(R.id.et_search).setText(word)
        page.findViewById<View>(R.id.tv_search).performClick()
        // Measuring and laying out the list by hand binds its rows, so
        // findViewHolderForAdapterPosition can return one.
        return page.findViewById<RecyclerView>(R.id.rv_search).apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
    }

    @Test
    fun `a word of a served template's name finds it, keeps the history and opens its detail`() {
        val page = AppHost.launch(AppHost.intentFor("/home/search"))
        val results = search(page, "oil")
        assertEquals(1, results.adapter!!.itemCount)
        // The history is stored as a JSON string holding the single word searched.
        assertEquals("{\"history\":[\"oil\"]}", AppPreferences.getHistorySearch())

        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("com.cydelor.home.detail.DetailVerticalAct", shadowOf(page).nextStartedActivity.component!!.className)
        // The tapped result is written into TemplateManager's selection, where resId 101 is the
        // served match for "oil".
        assertEquals(101, TemplateManager.getSelectedList()[TemplateManager.getSelectedIndex()].resId)
    }

    @Test
    fun `the stored history shows on the next visit and a tap searches again`() {
        val first = Robolectric.buildActivity(BeatlySearchActivity::class.java, AppHost.intentFor("/home/search")).setup()
        search(first.get(), "oil")
        // Pausing, stopping and destroying the first page leaves only the stored history for the
        // next visit to read.
        first.pause().stop().destroy()

        val again = AppHost.launch(AppHost.intentFor("/home/search"))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.history_layout).visibility)
        // The first tag is the one stored word, and tapping it fills the field and searches again.
        again.findViewById<TagLayout>(R.id.history_tag_layout).getChildAt(0).performClick()
        assertEquals("oil", again.findViewById<EditText>(R.id.et_search).text.toString())
        assertEquals(1, again.findViewById<RecyclerView>(R.id.rv_search).adapter!!.itemCount)
    }
}
