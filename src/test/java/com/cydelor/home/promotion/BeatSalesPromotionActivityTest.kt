package com.cydelor.home.promotion

import android.app.Activity
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        return AppHost.launch(AppHost.intentFor("/home/promotion").putExtra("intent_extra_key_promotion", group as Parcelable))
    }

    @Test
    fun `the page unpacks its downloaded zip and shows the sale's templates`() {
        StandInServers.start(ads = false)
        val page = openPromotion()
        idleUntil("template grid") { (page.findViewById<RecyclerView>(R.id.promotion_templates)?.adapter?.itemCount ?: 0) == 3 }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.promotion_content).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.promotion_network_error).visibility)

        val pictures = File(page.filesDir, "promotion/7/picture")
        assertEquals(listOf("bottom.png", "center.png", "social.png", "template_front.png", "top.png"), pictures.list()!!.sorted())
        assertEquals('P'.code.toByte(), File(pictures, "top.png").readBytes()[1])
        assertFalse(File(page.filesDir, "promotion/temp_7").exists())
    }

    @Test
    fun `without the server the page shows the network error`() {
        StandInServers.start(ads = false)
        ContentServer.stop()
        val page = openPromotion()
        idleUntil("network error") { page.findViewById<View>(R.id.promotion_network_error).visibility == View.VISIBLE }
    }
}
