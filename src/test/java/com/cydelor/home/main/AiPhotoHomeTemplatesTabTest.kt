/*
 * Tests the templates tab of home against served data: a banner tap that logs an analytics event
 * and opens the detail page, a group title that opens the group's secondary list, and the
 * scroll-to-top button. setUp and openHome match the main home test: fresh servers and
 * preferences, the Cached_Server_List file deleted, null deep-link data, and a wait for at least
 * three rows. nextPageAfterAd closes any ad dialog while it waits for the next started page.
 */
package com.cydelor.home.main

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.view.banner.Banner
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.cydelor.host.runFor
import com.google.android.material.appbar.AppBarLayout
import com.mivii.mvlite.editor.R
import deeplink.DeepLinkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The templates tab of home: its banner, group titles, scroll-to-top button (its recommend dialog: AiPhotoVideoHugPageTest). */
@RunWith(RobolectricTestRunner::class)
class AiPhotoHomeTemplatesTabTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        File(app.filesDir, "Cached_Server_List").delete()
    }

    private fun openHome(): Activity {
        DeepLinkManager.deepLinkData.postValue(null)
        val home = AppHost.launch(AppHost.intentFor("/home/main").putExtra("open_from", "splash"))
        idleUntil("template list") { (home.findViewById<RecyclerView>(R.id.rv_template)?.adapter?.itemCount ?: 0) >= 3 }
        return home
    }

    /** The page the home opens next, closing the interstitial ad that may show first. */
    private fun nextPageAfterAd(home: Activity): Intent {
        var next: Intent? = null
        idleUntil("next page") {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?.findViewWithTag<View>("stand_in_ad_close")?.performClick()
            next = shadowOf(home).nextStartedActivity
            next != null
        }
        return next!!
    }

    @Test
    fun `a banner tap reports the template and opens its detail`() {
        val home = openHome()
        // pages holds the banner's page views, which appear only after the banner data has loaded.
        val pages = home.findViewById<Banner>(R.id.banner_container).pages
        idleUntil("banner pages") { pages.childCount > 0 }
        pages.getChildAt(0).performClick()

        assertEquals("com.cydelor.home.detail.DetailVerticalAct", nextPageAfterAd(home).component!!.className)
        // The banner tap selects the template with resId 901 in TemplateManager.
        assertEquals(901, TemplateManager.getSelectedList()[TemplateManager.getSelectedIndex()].resId)
        idleUntil("banner click event") {
            // Analytics events are read from the "FirebaseAnalytics" log tag: the message must
            // start with the event name and include "banner_901".
            ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event main_banner_click ") && "banner_901" in it.msg }
        }
    }

    @Test
    fun `a group's title opens its secondary list`() {
        val home = openHome()
        // Row 1 is expected to be the "AIVideo" group.
        val row = home.findViewById<RecyclerView>(R.id.rv_template).findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<View>(R.id.ll_group_title).performClick()

        val next = shadowOf(home).nextStartedActivity
        // The expected class comes from the router's mapping for "/home/main/secondary", not from
        // a fixed name.
        assertEquals(ArouterHolder.getInstance().getPageClass("/home/main/secondary"), next.component!!.className)
        // The typed getParcelableExtra overload is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        assertEquals("AIVideo", next.getParcelableExtra<TemplateGroup>("resource")!!.groupName)
    }

    @Test
    fun `the scroll-to-top button brings the list back to its first group`() {
        val home = openHome()
        val list = home.findViewById<RecyclerView>(R.id.rv_template)
        val appBar = home.findViewById<AppBarLayout>(R.id.app_bar_layout)
        // Collapses the app bar without animation, so the following scroll moves the list itself.
        appBar.setExpanded(false, false)
        // 10_000 is far past the list's end, and RecyclerView stops at the last item.
        list.scrollBy(0, 10_000)
        runFor(300)
        assertTrue(list.computeVerticalScrollOffset() > 0)

        home.findViewById<View>(R.id.iv_top).performClick()
        // Leaves 500 ms for the scroll back; an offset of 0 and an app bar top of 0 mean that both
        // the list and the bar are back at the top.
        runFor(500)
        assertEquals(0, list.computeVerticalScrollOffset())
        assertEquals(0, appBar.top)
    }
}
