package com.cydelor.edit.save

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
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
    }

    private fun openShare(): Activity {
        val saved = File(app.getExternalFilesDir(null), "IMG_saved.jpg").also {
            ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", it)
        }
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
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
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
        idleUntil("banner") { page.findViewById<View>(R.id.banner_layout).visibility == View.VISIBLE }
        AppPreferences.setVip(true)
        val vipPage = openShare()
        assertEquals(View.GONE, vipPage.findViewById<View>(R.id.banner_layout).visibility)
        assertEquals(0, vipPage.findViewById<ViewGroup>(R.id.banner_container).childCount)
    }
}
