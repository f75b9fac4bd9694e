/*
 * Opens the template editor through openEditor, with StandInServers running without ads, and
 * drives it by view ids from the editor's R class. The first test checks that the watermark shows
 * and the layer strip fills, and that a tap on the player shows the play icon. A tap on the
 * watermark must then lead AppHost to the subscribe activity opened from watermark_delete. The
 * second test taps the strip's one cell, picks replace_album in the popup, and returns a gallery
 * result. The static edit component's photo_1 cell must then hold the new picture.
 */
package com.cydelor.edit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calnonex.component.base.ComponentFactory
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.edit.view.CombineEditorPhotoList
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.cachedPicture
import com.cydelor.host.idleUntil
import com.cydelor.host.openEditor
import com.cydelor.host.runFor
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The template editor "/edit/combineedit" as the pre-edit page opens it with the gallery's pick. */
@RunWith(RobolectricTestRunner::class)
class CombineEditActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
    }

    @Test
    fun `the editor opens from the pre-edit page, plays, and its watermark leads a non-VIP user to the paywall`() {
        val editor = openEditor()
        assertEquals("com.cydelor.edit.CombineEditActivity", editor.javaClass.name)

        val watermark = editor.findViewById<View>(R.id.id_add_watermark_id)
        idleUntil("watermark shown") { watermark.visibility == View.VISIBLE }
        assertFalse(editor.isFinishing)
        // The layer strip lists the template's one replaceable layer, with the picked photo in it.
        val strip = editor.findViewById<CombineEditorPhotoList>(R.id.id_mv_list)
        // The strip's second child is the RecyclerView of layers; one item means the template's
        // one replaceable layer.
        idleUntil("layer strip filled") { (strip.getChildAt(1) as RecyclerView).adapter!!.itemCount == 1 }
        // A tap on the player pauses the playing template: the play icon shows.
        editor.findViewById<View>(R.id.player_view).performClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ic_play_start).visibility)

        runFor(600)
        watermark.performClick()
        val next = AppHost.awaitNextPage()!!
        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", next.component!!.className)
        assertEquals("watermark_delete", next.getStringExtra("open_from"))
    }

    @Test
    fun `a layer's replace through the gallery puts the newly picked photo into the layer`() {
        val editor = openEditor()
        val strip = editor.findViewById<CombineEditorPhotoList>(R.id.id_mv_list)
        val row = strip.getChildAt(1) as RecyclerView
        idleUntil("layer strip laid out") { row.childCount == 1 }
        row.getChildAt(0).performClick()
        // Idling the main looper lets the click post its popup before the test reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow!!
        popup.contentView.findViewById<View>(R.id.replace_album).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(editor).nextStartedActivityForResult
        // The gallery pick is started for a result with request code 576.
        assertEquals(576, pick.requestCode)

        val newPhoto = cachedPicture("street.jpg")
        // The result carries an AlbumReplaceDataParcelable under key_gallery_rp_data with the new
        // photo's path, and receiveResult hands it back against the original request intent.
        val result = Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(0, true, 0, newPhoto, null, 100))
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, result)
        // The cell is found by layer id through the component that ComponentFactory holds, the one
        // the editor drives.
        val cell = ComponentFactory.getInstance().getStaticEditComponent()!!.getCellViewViaLayerId("photo_1")!!
        idleUntil("the new photo in the layer") { cell.staticElement.localImageTargetPath == newPhoto }
    }

}
