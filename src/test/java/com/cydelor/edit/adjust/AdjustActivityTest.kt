/*
 * Robolectric tests of the adjust page reached the way a user reaches it. openAdjustFromEditor
 * opens the editor, taps the first layer in its photo strip, picks crop in the popup, and returns
 * the start-for-result request, which is then launched as the adjust page. The layer cell looked
 * up by id photo_1 in the static edit component is the one the adjust page moves. Drags can
 * therefore be checked on it directly, and the page's result is handed back to the editor with
 * receiveResult. The tests cover a saved drag, a drag discarded through the exit dialog, and a
 * cut-out whose files are checked on disk.
 */
package com.cydelor.edit.adjust

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent
import com.cydelor.edit.view.CombineEditorPhotoList
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.openEditor
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The adjust page "/edit/combineadjust" and its cut-out page, as the editor's layer popup opens them (579). */
@RunWith(RobolectricTestRunner::class)
class AdjustActivityTest {
    /**
     * Read on each use, so it always reflects the current test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // Started before every test, with ads turned off for these pages.
        StandInServers.start(ads = false)
    }

    @Test
    fun `a drag on the adjust page moves the layer's picture and the editor keeps the new placement`() {
        val (editor, request) = openAdjustFromEditor()
        val page = AppHost.launch(request.intent)
        val cell = layerCell()
        val picture = cell.frontStaticImageView!!
        // The border becoming visible shows the adjust page has selected the layer; drags before
        // that point are not relied on.
        idleUntil("the layer selected") { page.findViewById<View>(R.id.view_layer_border)?.visibility == View.VISIBLE }
        val startX = picture.translationX

        // A drag of 50 right and 30 down on the footer, though only the horizontal move is
        // checked.
        drag(page.findViewById(R.id.footer), 50f, 30f)
        assertEquals(startX + 50f, picture.translationX, 0.01f)

        // Confirming finishes the page; the returned intent carries the cancel flag.
        val result = confirm(page)
        // The default is true, so a result missing the cancel extra also fails the check.
        assertFalse(result.getBooleanExtra("key_mv_adjust_cancel", true))
        // The page's own result code and intent are passed to the editor, as the system would
        // deliver them.
        shadowOf(editor).receiveResult(request.intent, shadowOf(page).resultCode, result)
        assertFalse(editor.isFinishing)
        val placed = cell.staticElement.lastLocationConstraint!!
        // The stored left is the translation as a fraction of the cell's width. A 50 px
        // translation on a 500 px wide cell, for example, gives 0.1.
        assertEquals(picture.translationX / cell.let { it as View }.width, placed.left, 0.001f)
    }

    @Test
    fun `leaving a changed adjust through its exit question puts the picture back in the editor`() {
        val (editor, request) = openAdjustFromEditor()
        val page = AppHost.launch(request.intent)
        val picture = layerCell().frontStaticImageView!!
        idleUntil("the layer selected") { page.findViewById<View>(R.id.view_layer_border)?.visibility == View.VISIBLE }
        val startX = picture.translationX
        drag(page.findViewById(R.id.footer), 40f, 0f)

        // With an unsaved drag, a tap on previewImage shows a question instead of finishing the
        // page, as the next assertion shows.
        page.findViewById<View>(R.id.previewImage).performClick()
        assertFalse(page.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertTrue(page.isFinishing)
        // After the editor takes this result, the picture's translation is back at its value from
        // before the drag.
        shadowOf(editor).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals(startX, picture.translationX, 0.01f)
    }

    @Test
    fun `the cut-out button masks the layer, and the adjust save keeps the cut-out in the layer`() {
        val (editor, request) = openAdjustFromEditor()
        val page = AppHost.launch(request.intent)
        // Empties the app's queue of started pages, so the next one awaited is the cut-out page
        // started by the button below.
        while (shadowOf(app).nextStartedActivity != null) Unit
        page.findViewById<View>(R.id.close_button).performClick()
        val cutoutIntent = AppHost.awaitNextPage()!!
        // The cut-out page is told which layer to mask through this extra.
        assertEquals("photo_1", cutoutIntent.getStringExtra("cutout_edit_layer_id"))
        val cutout = AppHost.launch(cutoutIntent)
        val container = cutout.findViewById<android.view.ViewGroup>(R.id.container)
        // The mask view is the container's only child once it is shown.
        idleUntil("the mask shown") { container.childCount == 1 }

        // thumbImage saves on the cut-out page, just as it confirms on the adjust page.
        cutout.findViewById<View>(R.id.thumbImage).performClick()
        idleUntil("the cut-out saved") { cutout.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cutout).resultCode)

        val result = confirm(page)
        shadowOf(editor).receiveResult(request.intent, shadowOf(page).resultCode, result)
        val component = ComponentFactory.getInstance().getStaticEditComponent() as StaticEditComponent
        // The layer's saved state is read only after the editor has received the adjust result.
        val param = component.layerEditStateManager.getLayerParam("photo_1")!!
        // The stand-in segmenter's mask is the whole picture: the layer's cut-out is all of it, opaque.
        val mask = BitmapFactory.decodeFile(param.maskPath)
        val cut = BitmapFactory.decodeFile(param.p2_1Path)
        assertEquals(Color.WHITE, mask.getPixel(mask.width / 2, mask.height / 2))
        assertEquals(255, Color.alpha(cut.getPixel(0, 0)))
        // The cell now draws from the cut image's path.
        assertEquals(param.p2_1Path, layerCell().engineImgPath)
    }

    /** The editor as the pre-edit page opens it, then its layer popup's crop entry. */
    private fun openAdjustFromEditor(): Pair<Activity, org.robolectric.shadows.ShadowActivity.IntentForResult> {
        val editor = openEditor()
        // The photo strip's second child is the layer row, and it is polled until exactly one
        // layer item is laid out.
        val row = editor.findViewById<CombineEditorPhotoList>(R.id.id_mv_list).getChildAt(1) as RecyclerView
        idleUntil("layer strip laid out") { row.childCount == 1 }
        row.getChildAt(0).performClick()
        // Idling lets the popup show before its crop entry is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).latestPopupWindow!!.contentView.findViewById<View>(R.id.replace_crop).performClick()
        // A second idle lets the crop tap record its start-for-result request.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(579, request.requestCode)
        assertTrue(request.intent.component!!.className.endsWith("adjust.AdjustActivity"))
        return editor to request
    }

    /**
     * Throws if the component or the photo_1 cell is absent, so a broken setup fails at the
     * lookup.
     */
    private fun layerCell(): IStaticCellView =
        ComponentFactory.getInstance().getStaticEditComponent()!!.getCellViewViaLayerId("photo_1")!!

    /**
     * Taps thumbImage, waits for the page to finish, and returns the result intent it set.
     */
    private fun confirm(page: Activity): Intent {
        page.findViewById<View>(R.id.thumbImage).performClick()
        idleUntil("the adjust page's result") { page.isFinishing }
        return shadowOf(page).resultIntent
    }

    /**
     * Sends down, move and up events that share one down time and sit 10 ms apart. The drag starts
     * at (10, 10) and ends offset by dx and dy.
     */
    private fun drag(view: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10f + dx, 10f + dy, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f + dx, 10f + dy, 0)
        ).forEach { view.dispatchTouchEvent(it) }
    }
}
