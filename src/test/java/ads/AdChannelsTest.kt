/*
 * Runs each mediation channel's interstitial and rewarded scenes from load to close. showAndClose
 * loads a scene and waits until AdManager reports it ready. It then shows the scene with a
 * callback that records each event name, clicks the close view in the latest dialog, and waits for
 * the close. Tests compare the recorded order per scene. The rewarded test also reads the events
 * Plutus logged to check the bid price. setUp must run first: it starts StandInServers, clears VIP
 * and builds a live activity that the ads can show over.
 */
package ads

import androidx.appcompat.app.AppCompatActivity
import com.cydelor.base.AppPreferences
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.plutussdk.Plutus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The Admob, Ad Manager and TopOn channels of the mediation, each serving its own slots. */
@RunWith(RobolectricTestRunner::class)
class AdChannelsTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        StandInServers.start()
        // A VIP user is shown no ad (see AdManagerTest), so each test starts as non-VIP.
        AppPreferences.setVip(false)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** Loads [sceneId], shows it, closes the stand-in ad page; the caller's events. */
    private fun showAndClose(sceneId: String): List<String> {
        val events = mutableListOf<String>()
        AdManager.load(sceneId)
        idleUntil("scene $sceneId") { AdManager.isReady(sceneId) }
        AdManager.show(sceneId, object : AdCallback {
            override fun onAdShown() { events += "shown" }
            override fun onAdShowFailed() { events += "showFailed" }
            override fun onAdClosed() { events += "closed" }
            override fun onReward() { events += "reward" }
        })
        idleUntil("ad page of $sceneId") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The close view is found by its tag in the dialog's decor view; the !! throws if the
        // latest dialog has no window.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<android.view.View>("stand_in_ad_close").performClick()
        idleUntil("close of $sceneId") { "closed" in events }
        return events
    }

    @Test
    fun `each channel's interstitial shows full screen and reports its close`() {
        for (scene in listOf("admob_is", "admanager_is", "topon_is")) {
            // The scene name is the assertion message, so a failure names the channel whose order
            // differed.
            assertEquals(scene, listOf("shown", "closed"), showAndClose(scene))
        }
    }

    @Test
    fun `each channel's rewarded ad hands its reward before the close, the TopOn bid reports its price`() {
        for (scene in listOf("admob_rw", "admanager_rw", "topon_rw")) {
            assertEquals(scene, listOf("shown", "reward", "closed"), showAndClose(scene))
        }
        // Only ad_bid_price events are kept. At least one must exist, and every one must name the
        // Topon channel with an eCPM that parses from its string param to a number above zero.
        val prices = Plutus.getInstance().loggedEvents().filter { it.id == "ad_bid_price" }
        assertTrue(prices.isNotEmpty())
        assertTrue(prices.all { it.params!!["chl"] == "Topon" && it.params!!["ecpm"]!!.toDouble() > 0 })
    }
}
