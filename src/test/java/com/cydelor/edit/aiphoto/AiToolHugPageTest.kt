/*
 * Robolectric tests of the tool hug page and of the two-photo stitch it uses. openWithPhoto
 * launches the page with the hug tool, answers the album request with a hand-built result holding
 * the device picture, waits for the crop card to show it, and fills in the prompt. Generate then
 * sends the cropped photo and the prompt to the wait page, or sends a user without Pro who turned
 * on HQ to the subscription. StitchAlgorithm is also called on its own, and the downloaded
 * result's size is checked.
 */
package com.cydelor.edit.aiphoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.kyleduo.switchbutton.SwitchButton
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The tool hug page that the AI tools and templates tabs open, and the stitch of two photos. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiToolHugPageTest {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Sent as a Parcelable; its group name and id 21 make up the subscription's source tag below.
     */
    private val hugTool = TemplateItem(id = 21, resId = 21, groupName = "Custom_Ai_Video", extraObject = TemplateExtra(category = 1402))
    private lateinit var photo: File

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        // Only image access is granted, since every photo here is a still picture.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        DeviceMedia.install()
        photo = DeviceMedia.addPicture("beach.jpg", "Holiday", 640, 480)
    }

    /** The page as the tools tab opens it, with the photo picked into its card through the album. */
    private fun openWithPhoto(): Activity {
        val page = AppHost.launch(AppHost.intentFor("/edit/aiphoto_ai_tool_hug").putExtra("key_mv_entry_info", hugTool as Parcelable))
        page.findViewById<View>(R.id.fl_single_crop_1).performClick()
        val album = shadowOf(page).nextStartedActivityForResult
        // The album result is built by hand, with the photo's path given twice, instead of running
        // the gallery.
        val picked = AlbumReplaceDataParcelable(0, true, 0, photo.absolutePath, photo.absolutePath, 0)
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, Intent().putExtra("key_gallery_rp_data", picked))
        // Polls until the crop card's child has a width, which shows the photo has been laid out.
        idleUntil("the photo in its crop card") { page.findViewById<android.view.ViewGroup>(R.id.fl_single_crop_1).getChildAt(0)?.width ?: 0 > 0 }
        page.findViewById<EditText>(R.id.et_prompt).setText("Two friends hug on the beach")
        // Reset so the test's next tap is not dropped as coming too soon.
        resetTapGuard()
        return page
    }

    @Test
    fun `a photo cropped on the full-screen crop goes with the prompt to the wait page`() {
        AppPreferences.setVip(true)
        val page = openWithPhoto()

        // The edit control on the single card opens the full-screen crop for a result.
        page.findViewById<View>(R.id.v_single_edit_1).performClick()
        val crop = shadowOf(page).nextStartedActivityForResult
        assertEquals(FullScreenCropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(photo.absolutePath, crop.intent.getStringExtra("key_singlegallery_path"))
        // A crop of 180 x 320 (0–180 by 120–440) is handed back as the crop page's result.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("key_crop_image_rect", RectF(0f, 120f, 180f, 440f)))

        while (shadowOf(page).nextStartedActivity != null) Unit // the album and crop starts
        resetTapGuard()
        page.findViewById<View>(R.id.btn_generate).performClick()
        idleUntil("the wait page") { shadowOf(page).peekNextStartedActivity() != null }
        val next = shadowOf(page).nextStartedActivity
        assertEquals("com.lanbetec.preload.FaceCombineTaskActivity", next.component!!.className)
        assertEquals("custom_aivideo", next.getStringExtra("face_fusion_from"))
        val template = next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!
        // The prompt typed in openWithPhoto travels on the template sent to the wait page.
        assertEquals("Two friends hug on the beach", template.prompt)
        assertEquals(1, template.quality)
        val sent = BitmapFactory.decodeFile(next.getStringArrayListExtra("intent_photo_path")!!.single())
        assertEquals(180f, sent.width.toFloat(), 2f)
        // The sent picture is the 180 x 320 crop, within 2 px.
        assertEquals(320f, sent.height.toFloat(), 2f)
    }

    @Test
    fun `the HQ switch takes a user without Pro to the subscription`() {
        val page = openWithPhoto()

        // Checking the switch in code still changes the generate label, so the page reacts to the
        // change itself.
        page.findViewById<SwitchButton>(R.id.switch_quality).isChecked = true
        assertEquals(page.getString(R.string.str_hug_get_pro), page.findViewById<TextView>(R.id.tv_generate).text.toString())
        page.findViewById<View>(R.id.btn_generate).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", next.component!!.className)
        // The source tag is ai_video_ + Custom_Ai_Video + _21, from the tool's group name and id.
        assertEquals("ai_video_Custom_Ai_Video_21", next.getStringExtra("open_from"))
    }

    @Test
    fun `two photos are stitched side by side by the server`() {
        val right = DeviceMedia.addPicture("street.jpg", "Holiday", 320, 240)
        var stitched: String? = null
        // The stitched file's path comes back through the callback later, so the test polls for
        // it.
        StitchAlgorithm(app).stitch(photo.absolutePath, right.absolutePath) { stitched = it }
        idleUntil("the stitched photo") { stitched != null }

        // the server's result is downloaded into the save folder; the local fallback writes under hug/temp
        assertTrue(stitched!!.startsWith(Const.getSaveDir(app, false)))
        val picture = BitmapFactory.decodeFile(stitched)
        assertEquals(1280, picture.width)
        // The 320 x 240 photo is scaled to 480 high and 640 wide beside the 640 x 480 one, so 640
        // + 640 = 1280.
        assertEquals(480, picture.height)
    }
}
