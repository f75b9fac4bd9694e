/*
 * Robolectric tests of the sale promotion page. The first opens it from the home's banner dialog
 * and checks the unpacked zip, the template grid, the tap to the detail page, and that the dialog
 * is not shown again on a later launch. The second posts a dislike and taps the grid. The third
 * stops the content server and waits for the network error view. openPromotion launches the
 * "/home/promotion" route with a group of id 7 and three templates. openHome waits for the banner
 * container, and bannerDialog finds the dialog fragment by its tag.
 */
package com.cydelor.home.promotion

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.runFor
import com.cydelor.home.main.HomeActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.ContentServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BeatSalesPromotionActivityTest {

    /** Opens the page as the banner dialog does, with a sale group of three templates. */
    private fun openPromotion(): Activity {
        val group = TemplateGroup().apply {
            id = 7
            groupName = "Sale"
            shopImgUrl = "/promotion/7.zip"
            resourceList = mutableListOf(TemplateItem(id = 101, resId = 101), TemplateItem(id = 102, resId = 102), TemplateItem(id = 103, resId = 103))
        }
        // The cast picks the Parcelable overload of putExtra.
        return AppHost.launch(AppHost.intentFor("/home/promotion").putExtra("intent_extra_key_promotion", group as Parcelable))
    }

    /** HomeActivity started by its own intent, its banner strip answered. */
    private fun openHome(): HomeActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        idleUntil("banner strip") { home.findViewById<View>(R.id.home_banner_container).visibility == View.VISIBLE }
        return home
    }

    /**
     * as? gives null when no fragment has that tag, which the last assertion of the first test
     * relies on.
     */
    private fun bannerDialog(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("BannerDialog") as? DialogFragment

    @Test
    fun `the home's banner dialog opens the sale once, whose zip and templates show and lead to their detail`() {
        // Without ads no ad scene becomes ready.
        StandInServers.start(ads = false)
        // A launch shows one start dialog, the most urgent: on the first, the update offer, put off here.
        openHome()
        idleUntil("update offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_cancel)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        // A second launch, with the update offer already put off, so this one can show the banner
        // dialog.
        val home = openHome()
        idleUntil("banner dialog") { bannerDialog(home)?.dialog?.isShowing == true }
        bannerDialog(home)!!.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        // The confirm button starts the promotion page; awaitNextPage takes its intent and launch
        // runs it.
        val page = AppHost.launch(AppHost.awaitNextPage()!!)

        val grid = page.findViewById<RecyclerView>(R.id.promotion_templates)
        // Three items, one per template of the sale group.
        idleUntil("template grid") { (grid?.adapter?.itemCount ?: 0) == 3 }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.promotion_content).visibility)
        val pictures = File(page.filesDir, "promotion/7/picture")
        assertEquals(listOf("bottom.png", "center.png", "social.png", "template_front.png", "top.png"), pictures.list()!!.sorted())
        // The second byte of a PNG signature is 'P', so top.png is a PNG file and not an empty
        // one.
        assertEquals('P'.code.toByte(), File(pictures, "top.png").readBytes()[1])
        // The temporary folder named after the group id does not remain after unpacking.
        assertFalse(File(page.filesDir, "promotion/temp_7").exists())

        idleUntil("template cell") { grid.findViewHolderForAdapterPosition(1) != null }
        // Position 1 holds the second template, 102.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("com.cydelor.home.detail.DetailVerticalAct", AppHost.awaitNextPage()!!.component!!.className)

        val again = openHome()
        runFor(3000)
        // A third launch after 3000 ms of app time shows no banner dialog: the sale is offered
        // once.
        assertNull(bannerDialog(again))
    }

    @Test
    fun `after a dislike a tap opens the template that the grid shows there`() {
        StandInServers.start(ads = false)
        val page = openPromotion()
        val grid = page.findViewById<RecyclerView>(R.id.promotion_templates)
        idleUntil("template grid") { (grid?.adapter?.itemCount ?: 0) == 3 }
        // Marked disliked before the event is posted, so the page finds 102 among the dislikes
        // when it handles it.
        TemplateManager.dislikeIds.add(102)
        LiveEventBus.get<String>("event_refresh_dislike").post("102")
        // Three items become two once 102 is dropped.
        idleUntil("the disliked template gone") { grid.adapter!!.itemCount == 2 }
        idleUntil("template cell") { grid.findViewHolderForAdapterPosition(1) != null }
        // After the removal, position 1 shows 103.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHost.awaitNextPage()
        // Undone before the assertion, so even a failing check leaves no dislike behind for later
        // tests.
        TemplateManager.dislikeIds.remove(102)
        // The selection is 103, the template the grid now shows at position 1, and not 102, which
        // stood there before.
        assertEquals(103, TemplateManager.getSelectedList()[TemplateManager.getSelectedIndex()].resId)
    }

    @Test
    fun `without the server the page shows the network error`() {
        StandInServers.start(ads = false)
        // Stopped after start, so the host is set but nothing answers.
        ContentServer.stop()
        val page = openPromotion()
        idleUntil("network error") { page.findViewById<View>(R.id.promotion_network_error).visibility == View.VISIBLE }
    }
}
