/*
 * Opens the combine-share page through AppHost with a freshly written JPEG and checks what it does
 * with it: the picture view, the system share chooser, the home button, the banner for non-VIP and
 * VIP users, the save-rate dialog and the recommendation list. setUp resets the servers,
 * preferences, the save-rate counter and the recommended templates before every test, so each test
 * sees the same starting state. openShare is the single way in: it writes the file and supplies
 * every extra the page reads.
 */
package com.cydelor.edit.save

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.AppPreferences
import com.cydelor.base.AppSpConfig
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.recommend.RecoAlgorithm
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import javax.imageio.ImageIO
import java.awt.image.BufferedImage

/** The share page as the save progress page opens it with a saved picture. */
@RunWith(RobolectricTestRunner::class)
class CombineShareActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        // Starting the counter at 0 gives the rate-prompt test a known base: two opens bring it to
        // exactly 2.
        AppSpConfig.setSaveRateCount(0)
        // Empties the shared recommendation list so that only the items the recommendation test
        // adds can appear under the result.
        RecoAlgorithm.templates.clear()
    }

    private fun openShare(): Activity {
        // A real 60 x 80 JPEG on disk, so the share test can compare its byte count with what the
        // content resolver returns for the shared URI.
        val saved = File(app.getExternalFilesDir(null), "IMG_saved.jpg").also {
            ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", it)
        }
        // The template_id "31" here matches TemplateItem id 31 in the recommendation test, which
        // is the item the page is expected to leave out.
        return AppHost.launch(
            AppHost.intentFor("/edit/combineshare")
                .putExtra("key_mv_path", saved.path)
                .putExtra("key_mv_from", "preview_page")
                .putExtra("template_ratio", 0.75f)
                .putExtra("template_id", "31")
                .putExtra("template_group", "AI_Photo")
                .putExtra("template_category", 1800)
        )
    }

    @Test
    fun `the saved picture shows, share opens the system share sheet with its file, home goes to the home page`() {
        val page = openShare()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.share_picture).visibility)
        page.findViewById<View>(R.id.share_button).performClick()
        // nextStartedActivity removes the intent it returns from the shadow's queue, so the later
        // home tap reads a fresh one.
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Equal sizes show that the stream URI resolves to the same file as the key_mv_path extra,
        // not just to any file.
        assertEquals(File(page.intent.getStringExtra("key_mv_path")!!).readBytes().size,
            app.contentResolver.openInputStream(uri)!!.use { it.readBytes().size })
        page.findViewById<View>(R.id.iv_home).performClick()
        val home = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.home.main.AiPhotoHomeActivity", home.component!!.className)
        assertEquals("COMBINESHARE", home.getStringExtra("open_from"))
    }

    @Test
    fun `a non-VIP user sees the banner, a VIP none`() {
        val page = openShare()
        // The banner appears asynchronously, so the test waits for it rather than asserting
        // straight away; the VIP page is opened only after the flag is set.
        idleUntil("banner") { page.findViewById<View>(R.id.banner_layout).visibility == View.VISIBLE }
        AppPreferences.setVip(true)
        val vipPage = openShare()
        assertEquals(View.GONE, vipPage.findViewById<View>(R.id.banner_layout).visibility)
        assertEquals(0, vipPage.findViewById<ViewGroup>(R.id.banner_container).childCount)
    }

    @Test
    fun `the rate prompt comes with the first save and not with the second`() {
        openShare()
        // getShownDialogs keeps every dialog shown in the test, so a count still at 1 after the
        // second open means that open showed no new dialog, even though the counter rose to 2.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        openShare()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(2, AppSpConfig.getSaveRateCount(0))
    }

    @Test
    fun `home's recommendations show under the result without the saved template, and one opens its detail page`() {
        // Two candidates, one carrying the opened template's id 31: an adapter count of 1 means
        // only id 5 is kept.
        RecoAlgorithm.templates.addAll(listOf(TemplateItem(id = 31, resId = 31), TemplateItem(id = 5, resId = 5)))
        val page = openShare()
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(1, list.adapter!!.itemCount)
        // The adapter count is known at once, but the row view exists only after layout, so the
        // click waits for it.
        idleUntil("template shown") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val detail = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.home.detail.DetailVerticalAct", detail.component!!.className)
        assertEquals("share_page", detail.getStringExtra("key_mv_from"))
    }
}
