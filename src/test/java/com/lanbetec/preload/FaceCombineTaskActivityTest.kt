package com.lanbetec.preload

import aiserver.AiServer
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ads.AdManager
import app.effect.EffectParams
import com.cydelor.base.AppInfoManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.mivii.mvlite.editor.R
import databinding.AiPreloadBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceCombineTaskActivityTest {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        // The job state is process-wide; each test has a new Application.
        AiFaceState.reset()
        AiFaceState.clearCurrentTask()
        // The splash page gives each install its user id before any page can start a job.
        AppInfoManager.getInstance().setUserId("test-device")
    }

    /** A real picture on the device, as the photo pick hands it on. */
    private fun picture(): String {
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.rgb(200, 120, 60))
        val file = File(app.cacheDir, "picked.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** The wait page's intent as AiPhotoCropActivity hands it: [from] the job, [template] its template. */
    private fun waitIntent(from: String, template: TemplateItem, photo: String = picture()): Intent =
        AppHost.intentFor(FaceCombineTaskActivity.ROUTE)
            .putExtra("face_fusion_from", from)
            .putStringArrayListExtra("intent_photo_path", arrayListOf(photo))
            .putExtra("key_mv_entry_info", template as android.os.Parcelable)
            .putExtra("key_aigc_or_face_trace", "${from}_trace")

    /** The enhance tool's intent, with the tool's parameters as AiPhotoCropActivity sends them. */
    private fun enhanceIntent(): Intent = waitIntent("tool_enhance", TemplateItem(resId = 9001))
        .putExtra("tool_params", EffectParams().apply { width = 320; height = 240 }.toJson().toString())

    private fun progressOf(page: Activity) =
        AiPreloadBinding.bind(page.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)).progressView.progress

    @Test
    fun `an enhance job runs against the AI server and opens the preview with the downloaded result`() {
        val page = AppHost.launch(enhanceIntent())
        idleUntil("the job's progress") { progressOf(page) > 0 }

        val next = AppHost.awaitNextPage(Duration.ofSeconds(30))!!
        assertEquals("com.lanbetec.facefusion.PreviewFusionActivity", next.component!!.className)
        val result = File(next.getStringExtra("fusion_resource_path")!!)
        assertEquals(File(Const.getSaveDir(app, false)), result.parentFile)
        assertTrue(result.length() > 0)
        assertEquals("tool_enhance", next.getStringExtra("key_mv_from"))
        assertEquals("tool_enhance_trace", next.getStringExtra("key_aigc_or_face_trace"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun `a face fusion template runs its effect on the photo and opens the preview`() {
        val photo = picture()
        val template = TemplateItem(resId = 9002, extraObject = TemplateExtra(effect = "2301"))
        val page = AppHost.launch(waitIntent("FaceFusion", template, photo))

        val next = AppHost.awaitNextPage(Duration.ofSeconds(30))!!
        assertEquals("com.lanbetec.facefusion.PreviewFusionActivity", next.component!!.className)
        assertTrue(File(next.getStringExtra("fusion_resource_path")!!).length() > 0)
        assertEquals("FaceFusion", next.getStringExtra("key_mv_from"))
        assertEquals(arrayListOf(photo), next.getStringArrayListExtra("intent_photo_path"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun `an AI video job makes a video of the photo and opens the preview with it`() {
        val template = TemplateItem(resId = 9003, extraObject = TemplateExtra(effect = "7"))
        val page = AppHost.launch(waitIntent("AIVideo", template))
        idleUntil("the job's progress") { progressOf(page) > 0 }

        val next = AppHost.awaitNextPage(Duration.ofSeconds(30))!!
        assertEquals("com.lanbetec.facefusion.PreviewFusionActivity", next.component!!.className)
        val video = File(next.getStringExtra("fusion_resource_path")!!)
        assertEquals(File(Const.getSaveDir(app, false)), video.parentFile)
        assertEquals("ftyp", String(video.readBytes(), 4, 4))
        assertEquals("AIVideo", next.getStringExtra("key_mv_from"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun `with the AI server stopped the page shows the error tip with its code and its button closes the page`() {
        AiServer.stop()
        val page = AppHost.launch(enhanceIntent())
        idleUntil("the error tip") { ShadowDialog.getLatestDialog()?.isShowing == true }

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString()
        // A request that could not reach the server: the code's network offset 2400 (IOException).
        assertTrue(message, message.startsWith(page.getString(R.string.common_error_tip) + "("))
        assertTrue(message, message.endsWith("2400)"))
        assertFalse(page.isFinishing)

        // The tip's only button drops the job and closes the page.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun `a video job with the AI server stopped shows the error tip with the upload's code`() {
        AiServer.stop()
        val page = AppHost.launch(waitIntent("AIVideo", TemplateItem(resId = 9004, extraObject = TemplateExtra(effect = "7"))))
        idleUntil("the error tip") { ShadowDialog.getLatestDialog()?.isShowing == true }

        // The upload could not reach the server: the upload's 110000 + 10000 + 2400 (IOException).
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString()
        assertTrue(message, message.endsWith("122400)"))
        assertFalse(page.isFinishing)
    }

    @Test
    fun `a custom AI video job with the tool's prompt makes a video and opens the preview with it`() {
        // AiToolVideoHugActivity puts the prompt and quality on the template it hands on.
        val template = TemplateItem(resId = 9005, extraObject = TemplateExtra(effect = "7")).apply { prompt = "hug"; quality = 2 }
        AppHost.launch(waitIntent("custom_aivideo", template))
        val next = AppHost.awaitNextPage(Duration.ofSeconds(30))!!
        assertEquals("ftyp", String(File(next.getStringExtra("fusion_resource_path")!!).readBytes(), 4, 4))
        assertEquals("custom_aivideo", next.getStringExtra("key_mv_from"))
    }

    @Test
    fun `a server-set wait holds a non-VIP user's video until the rewarded ad is watched`() {
        StandInServers.start()
        AppPreferences.setAdWaitLoadingTime(30)
        AdManager.load("47")
        idleUntil("rewarded ad") { AdManager.isReady("47") }
        val template = TemplateItem(resId = 9006, category = 1414, extraObject = TemplateExtra(effect = "7"))
        val page = AppHost.launch(waitIntent("AIVideo", template))
        idleUntil("the video") { progressOf(page) == 100 }
        assertNull(AppHost.awaitNextPage(Duration.ofSeconds(1)))

        page.findViewById<android.view.View>(R.id.watch_ad_view).performClick()
        idleUntil("ad page") { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewWithTag<android.view.View>("stand_in_ad_close") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<android.view.View>("stand_in_ad_close").performClick()
        assertTrue(File(AppHost.awaitNextPage()!!.getStringExtra("fusion_resource_path")!!).exists())
    }

    @Test
    fun `a server-set wait holds a non-VIP user's AI photo of category 1800 too`() {
        AppPreferences.setAiPhotographAdWaitLoadingTime(30)
        val template = TemplateItem(resId = 9007, category = 1800, extraObject = TemplateExtra(effect = "2301"))
        val page = AppHost.launch(waitIntent("FaceFusion", template))
        idleUntil("the picture") { progressOf(page) == 100 }
        assertNull(AppHost.awaitNextPage(Duration.ofSeconds(1)))
    }
}
