package com.cydelor.iaa.sdk

import android.app.Activity
import android.view.View
import androidx.test.core.app.ApplicationProvider
import ads.AdCallback
import ads.AdManager
import com.cydelor.base.AppPreferences
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.runFor
import com.cydelor.iaa.sdk.common.EventStore
import com.cydelor.iaa.sdk.common.IaaInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class IaaRevenueEventTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        // The app started before the host was set: its start call now fetches the IAA configs.
        IaaInitializer.init(app)
        idleUntil("IAA auto config") { EventUtils.readConfiguration() != null }
    }

    /** Shows the interstitial scene's stand-in ad and closes it. */
    private fun showAndCloseAd() {
        AdManager.load(SCENE)
        idleUntil("ad loaded") { AdManager.isReady(SCENE) }
        var closed = false
        AdManager.show(SCENE, object : AdCallback {
            override fun onAdClosed() {
                closed = true
            }
        })
        idleUntil("ad page") { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewWithTag<View>("stand_in_ad_close") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>("stand_in_ad_close").performClick()
        idleUntil("ad closed") { closed }
        runFor(300)
    }

    @Test
    fun `the served auto event is recorded once after enough ad revenue`() {
        Robolectric.buildActivity(Activity::class.java).setup()
        // An event of OR conditions alone is not met while none of them is.
        val unmet = Condition("never_sent", 1, listOf(SecondaryCondition("value", "TOUCH", ">", "0")))
        assertFalse(AutoEvent("", "or_only", listOf(unmet)).isSatisfied())
        // The served condition: the revenue of shown ads adds up to 0.002; each stand-in ad earns 0.001.
        showAndCloseAd()
        assertFalse(EventUtils.hasOccurred(EVENT))
        showAndCloseAd()
        showAndCloseAd()
        // Sent once through EventTracker when first met; the stored mark keeps it from being sent again.
        assertTrue(EventUtils.hasOccurred(EVENT))
        assertEquals(3, getEventsDao().queryByEventName(EventStore.AD_REVENUE_EVENT).size)
        // The tracker, started by remote config at app start, hands it to Firebase Analytics once.
        idleUntil("event in Firebase Analytics") { analyticsEvents(EVENT) > 0 }
        runFor(300)
        assertEquals(1, analyticsEvents(EVENT))
    }

    private fun analyticsEvents(name: String) =
        ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("event $name ") }

    private companion object {
        const val SCENE = "13"
        const val EVENT = "ad_revenue_top_0_002"
    }
}
