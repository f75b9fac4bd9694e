package com.cydelor.edit.save

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import androidx.test.core.app.ApplicationProvider
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.LayerElement
import com.cydelor.base.AppPreferences
import com.cydelor.base.BaseEditActivity
import com.cydelor.edit.CombineExportHelper
import com.cydelor.edit.CombinePlayerHelper
import com.cydelor.edit.save.view.SaveProgressView
import com.cydelor.edit.save.view.VipSaveProgressView
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.cydelor.slideplayer.module.player.PlayerView
import com.cydelor.slideplayersdk.view.SPSlideView
import com.mivii.mvlite.editor.R
import ads.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO

/** The save page as the editor opens it: CombineExportHelper.prepareExport, then /edit/combinesaveres. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CombineSaveResActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        DeviceMedia.install()
    }

    /** What the editor does before its save: a player over the template, sized, watermarked for a non-VIP user. */
    private fun saveAsEditor(): Activity {
        val editor = Robolectric.buildActivity(BaseEditActivity::class.java).setup().get()
        val folder = File(editor.cacheDir, "202").apply { mkdirs() }
        File(folder, "compose.json").writeText("""{"width":480,"height":853,"duration":6000}""")
        File(folder, "trigger.json").writeText("{}")
        ComponentFactory.get().buildStaticEditComponent()
        val playerView = PlayerView(editor)
        var player: IPlayerManager? = null
        CombinePlayerHelper(editor, folder.path, playerView)
            .newPlayer(listOf(LayerElement(Layer(), folder.path, 0, 0))) { player = it }
        idleUntil("player made") { player != null }
        player!!.setSlideResolution(Point(480, 853))
        if (!AppPreferences.isVipOrDebug(false)) {
            player!!.setWatermark(BitmapFactory.decodeResource(editor.resources, R.drawable.slide_watermark))
            player!!.setWatermarkRect(RectF(0.7f, 0.04f, 0.96f, 0.1f))
        }
        CombineExportHelper.prepareExport("MV", "202", player!!, (playerView[0] as SPSlideView).bitmap)
        return AppHost.launch(
            AppHost.intentFor("/edit/combinesaveres")
                .putExtra("key_mv_from", "edit_page")
                .putExtra("template_ratio", 480f / 853)
                .putExtra("template_id", "202")
                .putExtra("template_group", "MV")
                .putExtra("template_category", 1)
        )
    }

    /** The file of a video in the shared Movies, as the media store lists it. */
    private fun savedInMovies(name: String): File {
        val columns = arrayOf("_data", "_display_name")
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "relative_path=?", arrayOf("Movies/"), null)!!.use { c ->
            while (c.moveToNext()) if (c.getString(1) == name) return File(c.getString(0))
        }
        throw AssertionError("$name is not in Movies")
    }

    private fun progressView(page: Activity): View =
        page.findViewById<ViewGroup>(R.id.save_res_root).let { root ->
            (0 until root.childCount).map { root[it] }.first { it is SaveProgressView || it is VipSaveProgressView }
        }

    @Test
    fun `a non-VIP save shows its progress, writes the watermarked video and opens the share page with it`() {
        val page = saveAsEditor()
        assertTrue(progressView(page) is SaveProgressView)

        val share = AppHost.awaitNextPage()
        assertNotNull(share)
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share!!.component!!.className)
        assertEquals("edit_page", share.getStringExtra("key_mv_from"))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iconRight).visibility)
        val name = File(share.getStringExtra("key_mv_path")!!).name
        assertTrue(name.startsWith("VID_"))
        // The export in the app's save folder, and its copy in Movies as the media store lists it: one frame, black, with the watermark at the top right.
        val export = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AiResult/$name")
        val saved = savedInMovies(name)
        assertTrue(export.readBytes().contentEquals(saved.readBytes()))
        val bytes = saved.readBytes()
        val start = (0 until bytes.size - 1).first { bytes[it] == 0xFF.toByte() && bytes[it + 1] == 0xD8.toByte() }
        val frame = ImageIO.read(ByteArrayInputStream(bytes, start, bytes.size - start))
        assertEquals(480, frame.width)
        val mark = frame.getRGB((480 * 0.83).toInt(), (853 * 0.07).toInt()) and 0xFF
        val plain = frame.getRGB(240, 426) and 0xFF
        assertTrue("watermark $mark over plain $plain", mark > 100 && plain < 20)
    }

    @Test
    fun `without a loaded banner the empty-ad button opens the subscribe page, with one the banner 26 shows`() {
        val page = saveAsEditor()
        page.findViewById<View>(R.id.iconLeft).performClick()
        val subscribe = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", subscribe.component!!.className)
        assertEquals("save", subscribe.getStringExtra("open_from"))

        var loaded = false
        AdManager.load("26", object : ads.AdCallback { override fun onAdLoaded() { loaded = true } })
        idleUntil("banner 26 loaded") { loaded }
        val withBanner = saveAsEditor()
        idleUntil("banner shown") { withBanner.findViewById<ViewGroup>(R.id.container).childCount > 0 }
        assertEquals(View.INVISIBLE, withBanner.findViewById<View>(R.id.iconLeft).visibility)
    }

    @Test
    fun `a VIP saves through the plain progress view`() {
        AppPreferences.setVip(true)
        val page = saveAsEditor()
        assertTrue(progressView(page) is VipSaveProgressView)
        val share = AppHost.awaitNextPage()
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share!!.component!!.className)
        assertTrue(savedInMovies(File(share.getStringExtra("key_mv_path")!!).name).length() > 0)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.circle_image).visibility)
    }
}
