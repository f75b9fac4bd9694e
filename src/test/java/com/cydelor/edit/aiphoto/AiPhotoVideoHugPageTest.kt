/*
 * Robolectric tests of the AI video hug page. The page is reached either from home's daily
 * recommendation or launched directly with the hug template. Photos go in through pick, which runs
 * the real single-picture gallery and hands its result back to the page. generate then taps the
 * panel and returns the wait page's intent, watching a rewarded ad first when asked to. Both duo
 * and solo modes are covered: duo sends a server stitch of two cards, solo sends a crop of one
 * photo. A daily limit of zero sends the user to the subscription.
 */
package com.cydelor.edit.aiphoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ads.AdManager
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.lanbetec.GallerySingleActivity
import com.melnetor.gallery.version2.LayoutAdapterEx
import com.mivii.mvlite.editor.R
import deeplink.DeepLinkManager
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

/** The video hug page that home's recommendation opens: two photos stitched, or one cropped. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiPhotoVideoHugPageTest {

    /**
     * Looked up on each access, so it always refers to the running test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * resId and id 201 match the recommendation entry that openFromHome writes.
     */
    private val hugTemplate = TemplateItem(id = 201, resId = 201, groupName = "AIVideo")

    @Before
    fun setUp() {
        StandInServers.start()
        StandInServers.freshAds() // slot 5 ("39") may still be loading for an earlier test's app
        AppPreferences.defaultStorage?.clear()
        resetTapGuard()
        // Deleted before each test, so no cached copy from an earlier test is read.
        File(app.filesDir, "Cached_Server_List").delete()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        DeviceMedia.install()
        DeviceMedia.addPicture("beach.jpg", "Holiday", 640, 480)
        // 640 x 480 and 320 x 240 pictures; the stitch sizes below are worked out from these.
        DeviceMedia.addPicture("street.jpg", "Holiday", 320, 240)
    }

    /** Home with the day's recommendation of "Warm Hug": a tap on it starts the hug page. */
    private fun openFromHome(): Activity {
        shadowOf(Looper.getMainLooper()).idle() // the start's remote config has answered (it holds no recommendation)
        // One recommendation whose id matches hugTemplate, labelled with the text the search below
        // looks for.
        AppPreferences.setHomeTemplatesRecommendData("""[{"id": 201, "text": "Warm Hug"}]""")
        // Posting null leaves home with no pending deep link, so the launch opens the
        // recommendation dialog rather than a link.
        DeepLinkManager.deepLinkData.postValue(null)
        val home = AppHost.launch(AppHost.intentFor("/home/main").putExtra("open_from", "splash"))
        var row: View? = null
        // Each poll first accepts the terms dialog if it is showing, then looks for the
        // recommendation text in the dialog on screen.
        idleUntil("the recommendation") {
            val shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            shown?.let { findText(it, "Agree") }?.let { resetTapGuard(); it.performClick() } // the terms, on a first start
            row = shown?.let { findText(it, "Warm Hug") }
            row != null
        }
        // the recommendation's page (the dialog list's item) takes the tap
        generateSequence(row) { it.parent as? View }.first { it.parent is androidx.recyclerview.widget.RecyclerView }.performClick()
        var next: Intent? = null
        idleUntil("the hug page") {
            // Drains the pages home has started and keeps the hug page's intent; any other start
            // is thrown away.
            next = generateSequence { shadowOf(home).nextStartedActivity }
                .firstOrNull { it.component?.className == AiPhotoVideoHugActivity::class.java.name }
            next != null
        }
        return AppHost.launch(next!!)
    }

    /**
     * A depth-first search in child order that returns the first TextView whose text matches
     * exactly.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Taps [slot], picks the device picture [name] in the gallery that opens and hands it back; returns the pick. */
    private fun pick(page: Activity, slot: Int, name: String): String {
        resetTapGuard()
        page.findViewById<View>(slot).performClick()
        val album = shadowOf(page).nextStartedActivityForResult
        assertEquals(GallerySingleActivity::class.java.name, album.intent.component!!.className)
        // Removing the start from this second queue keeps it from being mistaken for a later
        // start.
        shadowOf(page).nextStartedActivity // the same start, in the list of all started pages
        val gallery = AppHost.launch(album.intent)
        val grid = gallery.findViewById<RecyclerView>(R.id.gallery_grid)
        idleUntil("the device's pictures") { (grid.adapter as LayoutAdapterEx).mData.any { it.mName == name } }
        // Measured and laid out by hand so that the grid's child views exist for the search by
        // content description.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.contentDescription == name }.performClick()
        val confirm = gallery.findViewById<View>(R.id.confirm_button)
        idleUntil("the picked picture compressed") { confirm.isEnabled }
        resetTapGuard()
        confirm.performClick()
        val result = shadowOf(gallery).resultIntent
        // The page gets the gallery's own result code and intent, as the system would deliver
        // them.
        shadowOf(page).receiveResult(album.intent, shadowOf(gallery).resultCode, result)
        // The returned path is the gallery's picked copy, which the crop test compares with the
        // crop page's input.
        return result.getParcelableExtra<com.cydelor.base.album.AlbumReplaceDataParcelable>("key_gallery_rp_data")!!.path!!
    }

    /**
     * Finds the ad's close control by its tag in whichever dialog is showing; null when none is
     * showing.
     */
    private fun adClose(): View? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.findViewWithTag("stand_in_ad_close")

    /** Taps generate and returns the page that it starts, after watching the rewarded ad when [rewarded]. */
    private fun generate(page: Activity, rewarded: Boolean = false): Intent {
        resetTapGuard()
        // The panel frame serves as this page's generate button.
        page.findViewById<View>(R.id.panel_frame).performClick()
        if (rewarded) {
            // A non-VIP generate shows the rewarded ad first; closing it lets the generation go
            // on.
            idleUntil("the rewarded ad") { adClose() != null }
            adClose()!!.performClick()
        }
        idleUntil("the next page") { shadowOf(page).peekNextStartedActivity() != null }
        return shadowOf(page).nextStartedActivity
    }

    @Test
    fun `two photos picked from home's recommendation go stitched to the wait page after the rewarded ad`() {
        AppPreferences.setVip(false) // a non-VIP user, whatever an earlier test left
        val page = openFromHome()
        pick(page, R.id.card_one, "beach.jpg")
        pick(page, R.id.card_two, "street.jpg")
        // The ad for slot 39 is loaded and awaited before generate, so the tap finds it ready.
        AdManager.load("39")
        idleUntil("rewarded ad") { AdManager.isReady("39") }

        val next = generate(page, rewarded = true)
        assertEquals("com.lanbetec.preload.FaceCombineTaskActivity", next.component!!.className)
        assertEquals("AIVideo", next.getStringExtra("face_fusion_from"))
        assertEquals(201, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        // the server's stitch, side by side at the left photo's height, downloaded into the save folder
        val sent = next.getStringArrayListExtra("intent_photo_path")!!.single()
        assertTrue(sent.startsWith(Const.getSaveDir(app, false)))
        val stitched = BitmapFactory.decodeFile(sent)
        // The 320 x 240 photo is scaled to the left photo's 480 height, becoming 640 wide, so 640
        // + 640 = 1280.
        assertEquals(1280, stitched.width)
        assertEquals(480, stitched.height)
        // the free generation of the day was used
        assertEquals(2, DailyHugQuota().remainingCount())
    }

    @Test
    fun `a duo photo changed before a solo pick is stitched anew`() {
        AppPreferences.setVip(true)
        val page = AppHost.launch(AppHost.intentFor("/edit/aiphoto_ai_video_hug").putExtra("key_mv_entry_info", hugTemplate as Parcelable))
        pick(page, R.id.card_one, "beach.jpg")
        pick(page, R.id.card_two, "street.jpg")
        // The first generate stitches beach and street; the stitch result is not checked here.
        generate(page)
        pick(page, R.id.card_one, "street.jpg")
        resetTapGuard()
        // frame_one switches to the solo layout, where a photo goes into the crop card.
        page.findViewById<View>(R.id.frame_one).performClick()
        pick(page, R.id.fl_crop_3, "beach.jpg")
        // The card's child has a width once the photo is shown, and only then is it cropped or
        // used.
        idleUntil("the photo in its crop card") { page.findViewById<ViewGroup>(R.id.fl_crop_3).getChildAt(0)?.width ?: 0 > 0 }
        resetTapGuard()
        // Back in duo mode, where the next generate must use the cards as they are now.
        page.findViewById<View>(R.id.icon_four).performClick()

        // street beside street, not the first stitch of beach and street
        val sent = BitmapFactory.decodeFile(generate(page).getStringArrayListExtra("intent_photo_path")!!.single())
        assertEquals(640, sent.width)
        // Two 320 x 240 street photos side by side give 640 x 240.
        assertEquals(240, sent.height)
    }

    @Test
    fun `a solo photo goes to the wait page as cropped on the full-screen crop`() {
        AppPreferences.setVip(true)
        val page = AppHost.launch(AppHost.intentFor("/edit/aiphoto_ai_video_hug").putExtra("key_mv_entry_info", hugTemplate as Parcelable))
        resetTapGuard()
        page.findViewById<View>(R.id.frame_one).performClick()
        val picked = pick(page, R.id.fl_crop_3, "beach.jpg")
        idleUntil("the photo in its crop card") { page.findViewById<ViewGroup>(R.id.fl_crop_3).getChildAt(0)?.width ?: 0 > 0 }

        resetTapGuard()
        // The crop icon starts the full-screen crop for a result, using the picked picture's path.
        page.findViewById<View>(R.id.iv_crop_3).performClick()
        val crop = shadowOf(page).nextStartedActivityForResult
        assertEquals(FullScreenCropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(picked, crop.intent.getStringExtra("key_singlegallery_path"))
        shadowOf(page).nextStartedActivity // the same start
        // A crop of 225 x 400 (0–225 by 80–480) is handed back in place of the crop page's own
        // result.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("key_crop_image_rect", RectF(0f, 80f, 225f, 480f)))

        val next = generate(page)
        assertEquals("AIVideo", next.getStringExtra("face_fusion_from"))
        val sent = BitmapFactory.decodeFile(next.getStringArrayListExtra("intent_photo_path")!!.single())
        assertEquals(225f, sent.width.toFloat(), 2f)
        // The sent picture is that crop, within 2 px for rounding.
        assertEquals(400f, sent.height.toFloat(), 2f)
    }

    @Test
    fun `past the daily free count generate offers the subscription`() {
        // No VIP and a limit of zero, so generate asks to subscribe instead of generating.
        AppPreferences.setAiVideoHugMaxDailyTimes(0)
        val page = AppHost.launch(AppHost.intentFor("/edit/aiphoto_ai_video_hug").putExtra("key_mv_entry_info", hugTemplate as Parcelable))
        pick(page, R.id.card_one, "beach.jpg")
        pick(page, R.id.card_two, "street.jpg")

        resetTapGuard()
        page.findViewById<View>(R.id.panel_frame).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.content_dialog_positive).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", next.component!!.className)
        // The source tag joins the template's group name and id: ai_video_ + AIVideo + _201.
        assertEquals("ai_video_AIVideo_201", next.getStringExtra("open_from"))
    }
}
