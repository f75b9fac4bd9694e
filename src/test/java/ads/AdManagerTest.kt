/*
 * Checks AdManager's scene handling through one callback that appends event names to a list, so
 * assertions see the full order of calls. loaded waits for isReady before any show, and
 * showAndClose adds the close of the dialog by its tag. Scenes are numeric strings: 95 is shown
 * into a container, 13 and 88 are shown full screen, and 76 is a scene isEnabled reports off.
 * JUnit creates a new test instance per test, so the events list and the callback start empty each
 * time.
 */
package ads

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cydelor.base.AppPreferences
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.TradPlusSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private val events = mutableListOf<String>()
    private val callback = object : AdCallback {
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdShown() { events += "shown" }
        override fun onAdShowFailed() { events += "showFailed" }
        override fun onAdClosed() { events += "closed" }
        override fun onReward() { events += "reward" }
    }
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.setVip(false)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun loaded(sceneId: String) {
        AdManager.load(sceneId)
        idleUntil("scene $sceneId") { AdManager.isReady(sceneId) }
    }

    /** Shows a full-screen scene, then closes the stand-in ad page. */
    private fun showAndClose(sceneId: String) {
        loaded(sceneId)
        AdManager.show(sceneId, callback)
        idleUntil("ad page") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<android.view.View>("stand_in_ad_close").performClick()
        idleUntil("close") { "closed" in events }
    }

    @Test
    fun `the splash-loading banner scene shows a network ad in its container`() {
        loaded("95")
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // With a container passed, the ad goes into that layout, and the wait ends on the shown
        // event alone.
        AdManager.show("95", callback, container)
        idleUntil("banner") { "shown" in events }

        assertEquals(listOf("loaded", "shown"), events)
        val banner = container.getChildAt(0) as android.view.ViewGroup
        // The container's first child must be a view group whose only TextView child reads Ad;
        // single() fails on zero or several TextViews.
        assertEquals("Ad", (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<TextView>().single().text)
    }

    @Test
    fun `a loaded TradPlus banner's price is estimated near the eCPM it loaded at`() {
        loaded("95")
        // The estimate for unit tp_banner_1 must lie within 0.02 of the eCPM TradPlusSdk recorded
        // for that unit. For example, a loaded eCPM of 1.50 accepts prices from 1.48 to 1.52.
        val price = AdChlTradplus.estimatePrice(TPAdInfo("tp_banner_1", "stand-in", null))
        assertEquals(TradPlusSdk.loadedEcpm("tp_banner_1"), price.toDouble(), 0.02)
    }

    @Test
    fun `a home interstitial shows full screen and reports its close`() {
        showAndClose("13")
        assertEquals(listOf("shown", "closed"), events)
    }

    @Test
    fun `a rewarded scene hands its reward to the caller before the close`() {
        showAndClose("88")
        assertEquals(listOf("shown", "reward", "closed"), events)
    }

    @Test
    fun `a scene that the config turns off shows nothing`() {
        // Scene 13 is loaded so the manager has a ready ad, yet showing 76 still fails. The
        // assertion follows show with no idling, so showFailed must arrive synchronously.
        loaded("13")
        assertFalse(AdManager.isEnabled("76"))
        AdManager.show("76", callback, FrameLayout(activity))
        assertEquals(listOf("showFailed"), events)
    }

    @Test
    fun `a VIP user is shown no ad`() {
        loaded("13")
        // VIP is switched on after the load, so isReady turns false for an already loaded scene,
        // and show reports showFailed at once.
        AppPreferences.setVip(true)
        assertFalse(AdManager.isReady("13"))
        AdManager.show("13", callback)
        assertEquals(listOf("showFailed"), events)
    }
}
