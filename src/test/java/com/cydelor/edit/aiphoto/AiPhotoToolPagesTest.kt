/*
 * Robolectric tests of the AI photo tool pages: expand, crop preview, full-screen crop and erase.
 * Each test opens a page with a device picture added through DeviceMedia in setUp, passed as the
 * gallery would pass it. The tests then inspect the intent the page starts. generate taps the bar
 * around the label and waits for a started page. The page must be launched before generate is
 * called, and resetTapGuard runs before taps so that quick repeated taps are not dropped. Crop
 * tests read frame coordinates from the Edge values after sending touch events straight to the
 * crop view.
 */
package com.cydelor.edit.aiphoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.ExpandMode
import com.cydelor.base.constance.Const
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.lanbetec.GallerySingleActivity
import com.melnetor.gallery.version2.LayoutAdapterEx
import com.mivii.mvlite.editor.R
import android.graphics.BitmapFactory
import android.graphics.RectF
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The AI photo tool pages that the gallery opens with a picked picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiPhotoToolPagesTest {

    /**
     * Looked up on each access, so it always refers to the running test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Sent as a Parcelable under key_mv_entry_info; its resId 7 must come back on the wait page's
     * template.
     */
    private val expandTool = TemplateItem(id = 7, resId = 7, groupName = "AI_Expand", extraObject = TemplateExtra(category = 1402))
    /**
     * Set in setUp to the 640 x 480 picture that every tool page opens with.
     */
    private lateinit var photo: File

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
        // Clearing preferences removes VIP and quota state left by earlier tests; tests that need
        // VIP set it again.
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        // Media permissions are granted before DeviceMedia is installed and pictures are added, so
        // the gallery can list them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        DeviceMedia.install()
        photo = DeviceMedia.addPicture("beach.jpg", "Holiday", 640, 480)
    }

    /** A tool page as the gallery opens it after a pick. */
    private fun openTool(route: String, tool: TemplateItem): Activity {
        // The path and the tool match the extras the gallery hands on after a pick.
        val intent = AppHost.intentFor(route)
            .putExtra("key_singlegallery_path", photo.absolutePath)
            .putExtra("key_mv_entry_info", tool as android.os.Parcelable)
        return AppHost.launch(intent)
    }

    /** The generate button: the bar around its label. */
    private fun generateButton(page: Activity) = page.findViewById<View>(R.id.label).parent as View

    /** Taps generate and returns the page that it starts. */
    private fun generate(page: Activity): Intent {
        // Reset before each tap, so a generate shortly after another tap is not ignored.
        resetTapGuard()
        generateButton(page).performClick()
        // Peeking leaves the start in the queue; nextStartedActivity then takes it out and returns
        // it.
        idleUntil("the next page") { shadowOf(page).peekNextStartedActivity() != null }
        return shadowOf(page).nextStartedActivity
    }

    @Test
    fun `the expand page sends its proportion expand to the wait page`() {
        AppPreferences.setVip(true)
        val page = openTool("/edit/aiphotoexpand", expandTool)

        val next = generate(page)
        assertEquals("com.lanbetec.preload.FaceCombineTaskActivity", next.component!!.className)
        assertEquals("tool_expand", next.getStringExtra("face_fusion_from"))
        // The sent path is a copy named expand_ plus the picture's name in the expand folder, not
        // the original file.
        assertEquals(arrayListOf(File(app.filesDir, "expand/expand_beach.jpg").path), next.getStringArrayListExtra("intent_photo_path"))
        assertEquals(7, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        val params = JSONObject(next.getStringExtra("tool_params")!!)
        assertEquals(ExpandMode.EXPAND_PROPORTION_MODE.ordinal, params.getInt("mode"))
        assertEquals(150, params.getInt("ratio"))
        assertEquals("2433", params.getString("effectType"))
        // The width and height are the picked picture's 640 x 480.
        assertEquals(640, params.getInt("width"))
        assertEquals(480, params.getInt("height"))
    }

    @Test
    fun `the expand page's free mode sends each margin on its own edge`() {
        AppPreferences.setVip(true)
        val page = openTool("/edit/aiphotoexpand", expandTool)
        resetTapGuard()
        // This tap switches the page to free mode, as the mode check below confirms.
        page.findViewById<View>(R.id.textView2).performClick()

        val params = JSONObject(generate(page).getStringExtra("tool_params")!!)
        assertEquals(ExpandMode.EXPAND_FREE_MODE.ordinal, params.getInt("mode"))
        // Four comma-separated margins, one for each edge.
        assertEquals("0,328,0,328", params.getString("location"))
    }

    @Test
    fun `a picture picked through the replace button is what the expand page sends`() {
        AppPreferences.setVip(true)
        val page = openTool("/edit/aiphotoexpand", expandTool)
        // Added after the page opened, so the gallery must reload to list it.
        DeviceMedia.addPicture("street.jpg", "Holiday", 480, 640)

        resetTapGuard()
        // The replace button starts the single-picture gallery for a result.
        page.findViewById<View>(R.id.tv_text).performClick()
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(GallerySingleActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(page).nextStartedActivity // the same start, in the list of all started pages
        val gallery = AppHost.launch(pick.intent)
        val grid = gallery.findViewById<RecyclerView>(R.id.gallery_grid)
        idleUntil("the device's pictures") { (grid.adapter as LayoutAdapterEx).mData.any { it.mName == "street.jpg" } }
        // Measured and laid out at 1080 x 1920 by hand so that the grid's child views exist for
        // the search by content description.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.contentDescription == "street.jpg" }.performClick()
        val confirm = gallery.findViewById<View>(R.id.confirm_button)
        // The confirm button only becomes usable once it is enabled, so the test polls for that
        // first.
        idleUntil("the picked picture compressed") { confirm.isEnabled }
        resetTapGuard()
        confirm.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        // The gallery's result is delivered to the tool page under the replace request.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).resultIntent)

        val next = generate(page)
        val sent = next.getStringArrayListExtra("intent_photo_path")!!.single()
        // A new file is sent in place of the first picture's path.
        assertNotEquals(photo.absolutePath, sent)
        assertTrue(File(sent).isFile)
        val params = JSONObject(next.getStringExtra("tool_params")!!)
        assertEquals(480, params.getInt("width"))
        // The sent size is the new picture's 480 x 640.
        assertEquals(640, params.getInt("height"))
    }

    @Test
    fun `the crop page crops the picture to its ratio and sends it to the wait page`() {
        AppPreferences.setVip(true)
        // No expand category here, so the crop preview page is opened with a plain template.
        val page = openTool("/edit/aiphotopreview", TemplateItem(id = 5, resId = 5, groupName = "Couple"))

        val next = generate(page)
        assertEquals("com.lanbetec.preload.FaceCombineTaskActivity", next.component!!.className)
        assertEquals("FaceFusion", next.getStringExtra("face_fusion_from"))
        assertEquals(5, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        // the first ratio, 9:16, cut out of the 640 x 480 picture at full height
        val cropped = BitmapFactory.decodeFile(next.getStringArrayListExtra("intent_photo_path")!!.single())
        // The 9:16 frame at the full 480 height is 480 × 9 / 16 = 270 wide.
        assertEquals(270, cropped.width)
        assertEquals(480, cropped.height)
    }

    @Test
    fun `past the daily limit the crop page offers the subscription instead`() {
        // A limit of zero and no VIP means the first generate already shows the dialog.
        AppPreferences.setAiVideoHugMaxDailyTimes(0)
        val page = openTool("/edit/aiphotopreview", TemplateItem(id = 5, resId = 5, groupName = "Couple"))

        resetTapGuard()
        generateButton(page).performClick()
        // The dialog is shown by the click itself, with no idling needed.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.content_dialog_positive).performClick()
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun `the full-screen crop returns the stored crop it was opened with, in picture pixels`() {
        val intent = AppHost.intentFor(Const.Router.FULLSCREENCROP)
            .putExtra("key_singlegallery_path", photo.absolutePath)
            .putExtra("template_ratio", 3 to 4)
            .putExtra("key_crop_image_rect", RectF(40f, 0f, 340f, 400f))
        val page = AppHost.launch(intent)

        resetTapGuard()
        // The watermark view returns the crop on this page.
        page.findViewById<View>(R.id.watermark).performClick()
        idleUntil("the crop returned") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val rect = shadowOf(page).resultIntent.getParcelableExtra<RectF>("key_crop_image_rect")!!
        // A 1 px tolerance allows for rounding between view and picture pixels.
        assertEquals(40f, rect.left, 1f)
        assertEquals(0f, rect.top, 1f)
        assertEquals(300f, rect.width(), 1f)
        assertEquals(400f, rect.height(), 1f)
    }

    @Test
    fun `a crop corner dragged past the picture's edge keeps the smallest frame on its own side`() {
        val page = AppHost.launch(AppHost.intentFor(Const.Router.FULLSCREENCROP)
            .putExtra("key_singlegallery_path", photo.absolutePath)
            .putExtra("template_ratio", 3 to 4)
            .putExtra("key_crop_image_rect", RectF(40f, 0f, 340f, 400f)))
        // The crop view is the frame container's first child.
        val crop = page.findViewById<ViewGroup>(R.id.frame_container).getChildAt(0)
        // Each event has down time and event time 0; only action and position matter to the view.
        fun touch(action: Int, x: Float, y: Float) = crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        // The frame's top is the picture's top: its bottom-left corner goes up past it.
        val top = Edge.TOP.coordinate
        touch(MotionEvent.ACTION_DOWN, Edge.LEFT.coordinate, Edge.BOTTOM.coordinate)
        // The bottom-left corner is pulled 50 px above the frame's top, which is past the picture.
        touch(MotionEvent.ACTION_MOVE, Edge.LEFT.coordinate, top - 50f)
        touch(MotionEvent.ACTION_UP, Edge.LEFT.coordinate, top - 50f)
        // The top stays within half a pixel of where it was.
        assertEquals(top, Edge.TOP.coordinate, 0.5f)
        // The bottom stays below the top, so the frame does not flip over.
        assertTrue(Edge.BOTTOM.coordinate > top)
    }

    @Test
    fun `the erase page opens with the picked picture and its replace opens the gallery for a result`() {
        val page = openTool("/edit/aiphotoerase", TemplateItem(id = 8, resId = 8, groupName = "AI_Erase"))
        // The page stays open once it is given the picked picture.
        assertTrue(!page.isFinishing)
        // a user without the pro purchase sees the pro badge on generate
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.icon_right).visibility)

        resetTapGuard()
        page.findViewById<View>(R.id.tv_text).performClick()
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(GallerySingleActivity::class.java.name, pick.intent.component!!.className)
        // The gallery is started for a result under request code 576.
        assertEquals(576, pick.requestCode)
    }
}
