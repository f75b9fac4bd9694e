/*
 * Tests the home page against served data: its three template groups, which still show after the
 * content server stops, the tools tab, taps that go on to other pages through a possible
 * interstitial, and the service home starts. setUp deletes the Cached_Server_List file so every
 * test starts without a cached list. openHome clears the deep-link data, launches home as if from
 * the splash and waits for at least three rows. nextPageAfterAd closes any ad dialog while it
 * waits for the next started page.
 */
package com.cydelor.home.main

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.home.PhotaService
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.cydelor.host.runFor
import com.mivii.mvlite.editor.R
import deeplink.DeepLinkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ContentServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AiPhotoHomeActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        // Without this delete, a list cached by an earlier test could fill home even when no
        // server answers.
        File(app.filesDir, "Cached_Server_List").delete()
    }

    /** Opens home as the splash does (the deep-link fetch has answered), once its list is filled. */
    private fun openHome(): Activity {
        DeepLinkManager.deepLinkData.postValue(null)
        val home = AppHost.launch(AppHost.intentFor("/home/main").putExtra("open_from", "splash"))
        // The ?: 0 covers the moments before the list or its adapter exist.
        idleUntil("template list") { (home.findViewById<RecyclerView>(R.id.rv_template)?.adapter?.itemCount ?: 0) >= 3 }
        return home
    }

    @Test
    fun `home lists the served template groups and keeps them for a start without the server`() {
        val home = openHome()
        assertEquals(3, home.findViewById<RecyclerView>(R.id.rv_template).adapter!!.itemCount)
        home.finish()

        // With the server stopped, the second home can only fill its three rows from what the
        // first visit kept.
        ContentServer.stop()
        try {
            val again = openHome()
            assertEquals(3, again.findViewById<RecyclerView>(R.id.rv_template).adapter!!.itemCount)
        } finally {
            // Restarts the servers in finally, so they are running again even if the assertion
            // fails.
            StandInServers.start()
        }
    }

    @Test
    fun `the tools tab lists the served tools`() {
        val home = openHome()
        home.findViewById<android.view.View>(R.id.fl_ai_tools).performClick()
        // Waits until the tools list holds exactly 4 entries.
        idleUntil("tools") { (home.findViewById<RecyclerView>(R.id.rv_tools)?.adapter?.itemCount ?: 0) == 4 }
    }

    /** The page the home opens next, closing the interstitial ad that may show first. */
    private fun nextPageAfterAd(home: Activity): Intent {
        var next: Intent? = null
        idleUntil("next page") {
            // Each poll first taps the close view, found by its "stand_in_ad_close" tag, of any
            // dialog that is showing.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?.findViewWithTag<android.view.View>("stand_in_ad_close")?.performClick()
            // nextStartedActivity takes the intent off the queue, so it is kept in next rather
            // than read again.
            next = shadowOf(home).nextStartedActivity
            next != null
        }
        return next!!
    }

    @Test
    fun `a template tap opens its detail and the pro button the paywall`() {
        val home = openHome()
        val row = home.findViewById<RecyclerView>(R.id.rv_template).findViewHolderForAdapterPosition(0)!!.itemView
        val items = row.findViewById<RecyclerView>(R.id.rv_group_templates)
        items.getChildAt(0).performClick()
        assertEquals("com.cydelor.home.detail.DetailVerticalAct", nextPageAfterAd(home).component!!.className)

        // Lets a second pass before the next tap.
        runFor(1000)
        home.findViewById<android.view.View>(R.id.iv_pro).performClick()
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", nextPageAfterAd(home).component!!.className)
    }

    @Test
    fun `home starts the shortcut service, which posts its notification`() {
        openHome()
        val started: Intent = shadowOf(app).nextStartedService
        assertEquals(PhotaService::class.java.name, started.component!!.className)
        // Runs the started intent through the service's create and start command (flags 0, start
        // id 1), after which it must have posted a foreground notification.
        val service = Robolectric.buildService(PhotaService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }
}
