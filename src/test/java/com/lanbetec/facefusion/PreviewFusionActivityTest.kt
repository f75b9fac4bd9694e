package com.lanbetec.facefusion

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.TemplateItem
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.cydelor.host.runFor
import com.tradplus.ads.open.TradPlusSdk
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import javax.imageio.ImageIO
import java.awt.image.BufferedImage

/** The AI result preview as the wait page opens it with a result picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewFusionActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val template = TemplateItem(id = 31, resId = 31, groupName = "AI_Photo", category = 1800)

    @Before
    fun setUp() {
        StandInServers.start()
        StandInServers.freshAds()
        AppPreferences.defaultStorage?.clear()
        app.getSharedPreferences("watermark", 0).edit().clear().commit()
        resetTapGuard()
    }

    private fun picture(name: String): File = File(app.cacheDir, name).also {
        ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }

    /** The preview with the extras that the wait page hands it. */
    private fun openResult(result: File = picture("result.jpg"), item: TemplateItem = template): Activity =
        AppHost.launch(
            AppHost.intentFor("/gallery/fusionpreview")
                .putExtra("fusion_resource_path", result.absolutePath)
                .putStringArrayListExtra("intent_photo_path", arrayListOf(picture("photo.jpg").absolutePath))
                .putExtra("key_mv_entry_info", item as android.os.Parcelable)
                .putExtra("intent_aigc_task_id", "job-1")
                .putExtra("face_fusion_from", "FaceFusion")
        )

    private fun adClose(): View? = ShadowDialog.getLatestDialog()?.window?.decorView?.findViewWithTag("stand_in_ad_close")

    /** Waits for the stand-in's full-screen ad and closes it. */
    private fun closeAd() {
        idleUntil("ad page") { adClose()?.isShown == true }
        adClose()!!.performClick()
    }

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility

    @Test
    fun `a picture result shows with the watermark, and holding compare shows the photo`() {
        val page = openResult()
        assertEquals(View.VISIBLE, page.shown(R.id.iv_result))
        assertEquals(View.VISIBLE, page.shown(R.id.iv_watermark))
        assertEquals(View.VISIBLE, page.shown(R.id.iv_remove_watermark))
        val compare = page.findViewById<View>(R.id.iv_compare)
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(View.VISIBLE, page.shown(R.id.iv_origin))
        assertEquals(View.GONE, page.shown(R.id.iv_result))
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(View.VISIBLE, page.shown(R.id.iv_result))
    }

    @Test
    fun `a non-VIP user removes the watermark by watching the rewarded ad`() {
        val page = openResult()
        page.findViewById<View>(R.id.iv_remove_watermark).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        idleUntil("ad page") { adClose() != null }
        assertEquals(View.VISIBLE, page.shown(R.id.iv_watermark))
        closeAd()
        idleUntil("watermark removed") { page.shown(R.id.iv_watermark) == View.GONE }
    }

    @Test
    fun `a non-VIP user who closes the rewarded ad before its end keeps the watermark`() {
        TradPlusSdk.closeRewardedEarly = true
        val page = openResult()
        page.findViewById<View>(R.id.iv_remove_watermark).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        closeAd()
        runFor(1000)
        assertEquals(View.VISIBLE, page.shown(R.id.iv_watermark))
        assertEquals(View.VISIBLE, page.shown(R.id.iv_remove_watermark))
    }

    @Test
    fun `a VIP user removes the watermark without an ad, and later results have none`() {
        AppPreferences.setVip(true)
        val page = openResult()
        page.findViewById<View>(R.id.iv_remove_watermark).performClick()
        assertEquals(View.GONE, page.shown(R.id.iv_watermark))
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(View.GONE, openResult().shown(R.id.iv_watermark))
    }

    @Test
    fun `a non-VIP save shows the export ad, writes the picture into the device's pictures and goes through the save progress to the share page`() {
        val pictures = DeviceMedia.install()
        val page = openResult()
        page.findViewById<View>(R.id.btn_save).performClick()
        closeAd()
        idleUntil("save progress page") { shadowOf(page).peekNextStartedActivity() != null }
        val progress = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.edit.save.CombineSaveProgressActivity", progress.component!!.className)
        val saved = File(progress.getStringExtra("key_mv_path")!!)
        assertTrue(pictures.walk().any { it.isFile && it.name == saved.name })
        AppHost.launch(progress)
        val share = AppHost.awaitNextPage()!!
        assertEquals("com.cydelor.edit.save.CombineShareActivity", share.component!!.className)
        assertEquals(saved.path, share.getStringExtra("key_mv_path"))
    }

    private val customVideo = TemplateItem(id = 41, resId = 41, groupName = "Custom_Ai_Video", category = 1414)

    @Test
    fun `retry with no free time left offers the subscription`() {
        AppPreferences.setAiVideoHugMaxDailyTimes(0)
        val page = openResult(item = customVideo)
        page.findViewById<View>(R.id.btn_retry).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.content_dialog_positive).performClick()
        val paywall = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", paywall.component!!.className)
        assertEquals("result_popup", paywall.getStringExtra("open_from"))
    }

    @Test
    fun `retry with a free time runs the job again after the rewarded ad`() {
        val page = openResult(item = customVideo)
        page.findViewById<View>(R.id.btn_retry).performClick()
        closeAd()
        idleUntil("wait page") { shadowOf(page).peekNextStartedActivity() != null }
        val wait = shadowOf(page).nextStartedActivity
        assertEquals("com.lanbetec.preload.FaceCombineTaskActivity", wait.component!!.className)
        assertEquals("AIVideo", wait.getStringExtra("face_fusion_from"))
        assertEquals(1, wait.getStringArrayListExtra("intent_photo_path")!!.size)
        assertEquals(2, com.cydelor.edit.aiphoto.DailyHugQuota().remainingCount())
    }

    @Test
    fun `a video result plays and is saved into the device's movies through the save progress page`() {
        AppPreferences.setVip(true)
        val movies = DeviceMedia.install()
        val video = File(app.cacheDir, "result.mp4").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        val page = openResult(result = video, item = customVideo) as PreviewFusionActivity
        assertEquals(View.GONE, page.shown(R.id.iv_result))
        assertEquals(View.VISIBLE, page.shown(R.id.surface_view))
        assertTrue(page.getViewModelOf()!!.faceTask != null)
        page.findViewById<View>(R.id.btn_save_custom).performClick()
        val progress = shadowOf(page).nextStartedActivity
        assertEquals(video.path, progress.getStringExtra("fusion_resource_path"))
        AppHost.launch(progress)
        val share = AppHost.awaitNextPage()!!
        val saved = File(share.getStringExtra("key_mv_path")!!)
        assertTrue(movies.walk().any { it.isFile && it.name == saved.name && it.length() == 256L })
    }
}
