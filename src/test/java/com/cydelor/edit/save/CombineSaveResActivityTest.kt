/*
 * Tests the save page reached through /edit/combinesaveres, driven in two ways. saveFromEditor
 * presses a save in the opened editor, closes the export interstitial, checks request 567 and
 * launches the page the editor starts. saveAsEditor builds a player over a small template folder,
 * sets its resolution, adds a watermark for a non-VIP user, calls
 * CombineExportHelper.prepareExport and then launches the page. Helpers find the progress view,
 * the saved video in the media store's Movies/ listing, and the brightest blue value in the
 * frame's top-right corner. The cases cover the watermarked non-VIP export with its share and
 * story reopen, the save prompt's export without the watermark, banner slot 26, and a VIP save.
 */
package com.cydelor.edit.save

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.LayerElement
import com.cydelor.base.AppPreferences
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.view.SaveBootDialog
import com.cydelor.edit.CombineExportHelper
import com.cydelor.edit.CombinePlayerHelper
import com.cydelor.edit.save.view.SaveProgressView
import com.cydelor.edit.save.view.VipSaveProgressView
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.openEditor
import com.cydelor.host.resetTapGuard
import com.cydelor.slideplayer.module.player.PlayerView
import com.cydelor.slideplayersdk.view.SPSlideView
import com.mivii.mvlite.editor.R
import ads.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO

/** The save page as the editor's save button opens it (CombineExportHelper.prepareExport, then /edit/combinesaveres), or as the editor would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CombineSaveResActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        StandInServers.start()
        StandInServers.freshAds()
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        // The media store over the whole shared storage, as on a device: a saved video's path is its file in Movies.
        DeviceMedia.install(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).parentFile)
    }

    /** What the editor does before its save: a player over the template, sized, watermarked for a non-VIP user. */
    private fun saveAsEditor(): Activity {
        val editor = Robolectric.buildActivity(BaseEditActivity::class.java).setup().get()
        // The folder is named "202", the same id passed as template_id below.
        val folder = File(editor.cacheDir, "202").apply { mkdirs() }
        // compose.json describes a 480×853 template lasting 6000 ms, and trigger.json is an empty
        // object.
        File(folder, "compose.json").writeText("""{"width":480,"height":853,"duration":6000}""")
        File(folder, "trigger.json").writeText("{}")
        ComponentFactory.get().buildStaticEditComponent()
        val playerView = PlayerView(editor)
        var player: IPlayerManager? = null
        CombinePlayerHelper(editor, folder.path, playerView)
            .newPlayer(listOf(LayerElement(Layer(), folder.path, 0, 0))) { player = it }
        idleUntil("player made") { player != null }
        // Matches the 480×853 size in compose.json.
        player!!.setSlideResolution(Point(480, 853))
        // For a non-VIP user a watermark is set, with its rect in the 0–1 range and inside the
        // corner that watermarkIn samples (x from 2/3, y below 1/8).
        if (!AppPreferences.isVipOrDebug(false)) {
            player!!.setWatermark(BitmapFactory.decodeResource(editor.resources, R.drawable.slide_watermark))
            player!!.setWatermarkRect(RectF(0.7f, 0.04f, 0.96f, 0.1f))
        }
        // The player view's first child is the SPSlideView, and its current bitmap is passed to
        // prepareExport together with the player.
        CombineExportHelper.prepareExport("MV", "202", player!!, (playerView[0] as SPSlideView).bitmap)
        // template_ratio is 480/853, about 0.5627, matching the template's size.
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
        // Returns on the first row whose display name matches, and use closes the cursor even on
        // that early return.
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "relative_path=?", arrayOf("Movies/"), null)!!.use { c ->
            while (c.moveToNext()) if (c.getString(1) == name) return File(c.getString(0))
        }
        throw AssertionError("$name is not in Movies")
    }

    private fun adClose(): View? = ShadowDialog.getLatestDialog()?.window?.decorView?.findViewWithTag("stand_in_ad_close")

    private fun progressView(page: Activity): View =
        page.findViewById<ViewGroup>(R.id.save_res_root).let { root ->
            (0 until root.childCount).map { root[it] }.first { it is SaveProgressView || it is VipSaveProgressView }
        }

    /** The frame of a saved one-frame video; its brightest value in the top-right corner, where the editor puts the watermark. */
    private fun watermarkIn(video: File): Int {
        val bytes = video.readBytes()
        val start = (0 until bytes.size - 1).first { bytes[it] == 0xFF.toByte() && bytes[it + 1] == 0xD8.toByte() }
        val frame = ImageIO.read(ByteArrayInputStream(bytes, start, bytes.size - start))
        // Takes getRGB and 0xFF, the blue channel, over x from width·2/3 and y below height/8. For
        // a 480×853 frame that is x 320–479 and y 0–105. The frame is otherwise black, so a high
        // value there comes from the watermark.
        return (frame.width * 2 / 3 until frame.width).maxOf { x -> (0 until frame.height / 8).maxOf { y -> frame.getRGB(x, y) and 0xFF } }
    }

    /**
     * A save from the editor once the template plays: [save] presses a save; the export interstitial
     * (its slot loaded by the editor's preload of "42") is closed, and the save page that the editor
     * opens for 567 is launched.
     */
    private fun saveFromEditor(editor: Activity, save: () -> Unit): Activity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The save is pressed only after the editor shows its watermark mark, which happens once
        // the template plays.
        idleUntil("watermark shown") { editor.findViewById<View>(R.id.id_add_watermark_id).visibility == View.VISIBLE }
        save()
        // Waits until the interstitial's close view is on screen before pressing it.
        idleUntil("export ad") { adClose()?.isShown == true }
        adClose()!!.performClick()
        val page = AppHost.awaitNextPage()!!
        // The editor started the save page for request 567, and the page is launched from that
        // started intent.
        assertEquals(567, shadowOf(editor).nextStartedActivityForResult.requestCode)
        assertEquals("edit_page", page.getStringExtra("key_mv_from"))
        return AppHost.launch(page)
    }

    @Test
    fun `a non-VIP save from the editor's button shows the export ad and its progress, writes the watermarked video, shares it, and my story opens it again`() {
        val editor = openEditor()
        val page = saveFromEditor(editor) {
            editor.findViewById<View>(R.id.id_mv_save_iv).performClick()
        }
        // A non-VIP user's save goes through SaveProgressView.
        assertTrue(progressView(page) is SaveProgressView)

        val share = AppHost.awaitNextPage()
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share!!.component!!.className)
        assertEquals("edit_page", share.getStringExtra("key_mv_from"))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iconRight).visibility)
        val name = File(share.getStringExtra("key_mv_path")!!).name
        assertTrue(name.startsWith("VID_"))
        // The export in the app's save folder, and its copy in Movies as the media store lists it: one frame, black, with the watermark at the top right.
        val export = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AiResult/$name")
        val saved = savedInMovies(name)
        // The export in the app's AiResult folder and the copy in Movies hold the same bytes.
        assertTrue(export.readBytes().contentEquals(saved.readBytes()))
        assertTrue(watermarkIn(saved) > 100)

        val sharePage = AppHost.launch(share)
        sharePage.findViewById<View>(R.id.share_button).performClick()
        // The share button starts an activity whose EXTRA_INTENT holds the ACTION_SEND intent.
        val send = shadowOf(sharePage).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The stream URI is read through the content resolver, and it must give back the saved
        // bytes.
        val sent = app.contentResolver.openInputStream(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
        assertTrue(sent.contentEquals(saved.readBytes()))

        val story = AppHost.launch(AppHost.intentFor("/other/mystory"))
        val list = story.findViewById<RecyclerView>(R.id.story_list)
        // There is one saved video, so the list must show exactly one row.
        idleUntil("saved video row") { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.story_thumb).performClick()
        val again = shadowOf(story).nextStartedActivity
        assertEquals("com.cydelor.edit.save.CombineShareActivity", again.component!!.className)
        // Tapping the row's thumbnail reopens the share page on a file with the same bytes.
        assertTrue(File(again.getStringExtra("key_mv_path")!!).readBytes().contentEquals(saved.readBytes()))
    }

    @Test
    fun `past 95% of the preview a non-VIP user gets the save prompt, whose save exports without the watermark`() {
        val editor = openEditor()
        val page = saveFromEditor(editor) {
            AppPreferences.setSaveBootPopup(true) // the remote config's "save_boot_popup" 1, as its fetch leaves it
            idleUntil("save prompt") { ShadowDialog.getLatestDialog() is SaveBootDialog && ShadowDialog.getLatestDialog().isShowing }
            // Pressing the prompt's save hides the editor's watermark mark before the export,
            // which is checked just after.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_save_boot_save).performClick()
            assertEquals(View.GONE, editor.findViewById<View>(R.id.id_add_watermark_id).visibility)
        }
        val share = AppHost.awaitNextPage()
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share!!.component!!.className)
        assertTrue(progressView(page) is SaveProgressView)
        // A corner blue value below 20 means this export carries no watermark.
        assertTrue(20 > watermarkIn(savedInMovies(File(share.getStringExtra("key_mv_path")!!).name)))
    }

    @Test
    fun `without a loaded banner the empty-ad button opens the subscribe page, with one the banner 26 shows`() {
        val page = saveAsEditor()
        // With no banner loaded, iconLeft leads to the subscribe page with open_from set to
        // "save".
        page.findViewById<View>(R.id.iconLeft).performClick()
        val subscribe = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", subscribe.component!!.className)
        assertEquals("save", subscribe.getStringExtra("open_from"))

        var loaded = false
        // Banner slot 26 is loaded and awaited before the second page opens, so the banner can
        // show at once.
        AdManager.load("26", object : ads.AdCallback { override fun onAdLoaded() { loaded = true } })
        idleUntil("banner 26 loaded") { loaded }
        val withBanner = saveAsEditor()
        idleUntil("banner shown") { withBanner.findViewById<ViewGroup>(R.id.container).childCount > 0 }
        // Once the banner shows, iconLeft is hidden.
        assertEquals(View.INVISIBLE, withBanner.findViewById<View>(R.id.iconLeft).visibility)
        // Both saves go on to the share page once their exports are written (no export outlives the test).
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var shares = 0
        idleUntil("both exports written") {
            // nextStartedActivity removes each activity as it reads it, so the count adds up
            // across polls instead of counting the same starts again; both saves together must
            // reach 2.
            shares += generateSequence { app.nextStartedActivity }.count { it.component?.className == "com.cydelor.edit.save.CombineShareActivity" }
            shares == 2
        }
    }

    @Test
    fun `a VIP saves through the plain progress view`() {
        AppPreferences.setVip(true)
        val page = saveAsEditor()
        // A VIP user's save goes through VipSaveProgressView.
        assertTrue(progressView(page) is VipSaveProgressView)
        val share = AppHost.awaitNextPage()
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share!!.component!!.className)
        // The VIP export reaches Movies with a non-empty file.
        assertTrue(savedInMovies(File(share.getStringExtra("key_mv_path")!!).name).length() > 0)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.circle_image).visibility)
    }
}
