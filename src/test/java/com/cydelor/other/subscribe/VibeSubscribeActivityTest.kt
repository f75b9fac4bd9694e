package com.cydelor.other.subscribe

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.cydelor.base.AppPreferences
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.cydelor.host.runFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import res.R

@RunWith(RobolectricTestRunner::class)
class VibeSubscribeActivityTest {

    private lateinit var page: VibeSubscribeActivity

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.setVip(false)
        AppPreferences.setShowNoticeDialog(false)
        resetTapGuard()
        val intent = Intent(ApplicationProvider.getApplicationContext(), VibeSubscribeActivity::class.java)
            .putExtra("open_from", "main")
        page = Robolectric.buildActivity(VibeSubscribeActivity::class.java, intent).setup().get()
        idleUntil("product list") { page.findViewById<TextView>(R.id.tv_one_year_price).text.toString() == "$29.99 / year" }
    }

    @After
    fun tearDown() {
        BillingClient.testPurchasedSubscription = null
    }

    @Test
    fun `a purchase tap ends unpaid and keeps the paywall open`() {
        page.findViewById<android.view.View>(R.id.layout_subscribe).performClick()
        runFor(2000)
        assertFalse(page.isFinishing)
        assertFalse(AppPreferences.isVipOrDebug(false))
    }

    @Test
    fun `restore finds nothing to restore`() {
        page.findViewById<android.view.View>(R.id.tv_restore).performClick()
        idleUntil("restore answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No purchase to restore.", ShadowToast.getTextOfLatestToast())
        assertFalse(AppPreferences.isVipOrDebug(false))
    }

    @Test
    fun `the terms open the web page`() {
        page.findViewById<android.view.View>(R.id.tv_terms).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.other.web.WebActivity", next.component!!.className)
        assertEquals("Terms of Use", next.getStringExtra("text"))
    }

    @Test
    fun `a paid answer from billing makes the user VIP`() {
        BillingClient.testPurchasedSubscription = "1_year_sub"
        page.findViewById<android.view.View>(R.id.layout_subscribe).performClick()
        idleUntil("VIP") { AppPreferences.isVipOrDebug(false) }
        assertTrue(page.isFinishing)
    }
}
