package com.cydelor.home.main

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import ads.AdManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.adscene.FBDeepLinkTool
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.google.android.material.tabs.TabLayout
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import recent.RecentTemplateManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * A getter, so each use reads the Application of the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        StandInServers.start()
        // No value that an earlier test stored carries into this one; the safe call skips the
        // clear when there is no storage.
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        // Removed so no server list that an earlier test wrote into the files dir is read.
        File(app.filesDir, "Cached_Server_List").delete()
        FBDeepLinkTool.fetchDeepLink()
    }

    /** Starts HomeActivity by its own intent and waits for its tabs. */
    private fun openHome(): ActivityController<HomeActivity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        // A missing tab layout counts as zero tabs, so the wait goes on rather than failing.
        idleUntil("tabs") { (home.get().findViewById<TabLayout>(R.id.tl_group_tab)?.tabCount ?: 0) > 0 }
        return home
    }

    @Test
    fun `the tabs are the served groups and the search button opens search`() {
        val home = openHome().get()
        val tabs = home.findViewById<TabLayout>(R.id.tl_group_tab)
        assertEquals(listOf("Banner", "Hot", "AI Video"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // One pager page per group tab.
        assertEquals(3, home.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)

        home.findViewById<View>(R.id.view_search_or_story).performClick()
        // nextStartedActivity reads the intent Robolectric recorded without launching that page.
        assertEquals("com.cydelor.home.BeatlySearchActivity", shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun `the gift box's rewarded ad unlocks the VIP template it names`() {
        val controller = openHome()
        val home = controller.get()
        // Not free before the ad, so the last assertion shows a change.
        assertFalse(TemplateItem(id = 203, resId = 203, chargeLevel = 1).isFree)
        AdManager.load("4")
        idleUntil("rewarded ad") { AdManager.isReady("4") }
        // Pausing and resuming runs the home's resume work again now that the rewarded ad is
        // ready.
        controller.pause().resume()
        // Either place ends the wait, but the next line reads the box from the latest dialog.
        idleUntil("gift box") { home.findViewById<View>(R.id.big_box_unlock)?.isShown == true || ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.big_box_unlock) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.big_box_unlock).performClick()
        idleUntil("ad page") { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewWithTag<View>("stand_in_ad_close") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>("stand_in_ad_close").performClick()
        idleUntil("reward dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.reward_select)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.reward_select).performClick()
        // A new item built with the same arguments is now free, so isFree reads state kept outside
        // the item.
        assertTrue(TemplateItem(id = 203, resId = 203, chargeLevel = 1).isFree)
    }

    @Test
    fun `a used template heads the next build's Recent group`() {
        openHome()
        val used = TemplateManager.getLocalTemplates.first()
        RecentTemplateManager.getInstance().add(used)
        var groups: List<TemplateGroup>? = null
        // A fresh request builds the group list anew; the callback fills groups, which the wait
        // polls.
        TemplateSourceManager.getInstance().requestTemplateGroupList(app, null) { groups = it }
        idleUntil("groups") { groups != null }
        assertEquals("Recent", groups!![0].groupName)
        // The Recent group holds only the used template.
        assertEquals(listOf(used.resId), groups!![0].resourceList!!.map { it.resId })
    }
}
