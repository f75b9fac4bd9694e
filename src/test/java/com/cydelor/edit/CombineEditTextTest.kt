/*
 * Opens the editor on template 203 and edits its title layer through the text dialog. Each test
 * waits until the strip's RecyclerView holds two cells, taps the first one (the text layer), and
 * lets 300 ms run so the dialog is up before it takes ShadowDialog's latest dialog. The first test
 * enters new text and taps clearIcon, then expects the player's AE text view title_1 to show it.
 * The second sends a back key before the IME and expects the dialog closed and the old title kept.
 */
package com.cydelor.edit

import android.app.Application
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.edit.view.CombineEditorPhotoList
import com.cydelor.edit.view.CombineTextInputLayout
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.cydelor.host.openEditor
import com.cydelor.host.runFor
import com.cydelor.slideplayer.module.player.PlayerView
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The editor's AE text layers, on the content stand-in's template 203 (a photo and a title). */
@RunWith(RobolectricTestRunner::class)
class CombineEditTextTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
    }

    @Test
    fun `a title edited in the text dialog shows in its layer on the player`() {
        val editor = openEditor(203)
        val player = editor.findViewById<PlayerView>(R.id.player_view)
        // The title starts as Happy birthday, taken from the template.
        idleUntil("the title shown") { player.findAeTextView("title_1")?.text?.toString() == "Happy birthday" }
        val row = editor.findViewById<CombineEditorPhotoList>(R.id.id_mv_list).getChildAt(1) as RecyclerView
        // The strip lists the text layer first, then the photo layer.
        idleUntil("layer strip laid out") { row.childCount == 2 }
        row.getChildAt(0).performClick()
        runFor(300)

        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.inputField)
        // The dialog field opens with the layer's current text.
        assertEquals("Happy birthday", field.text.toString())
        field.setText("Bon voyage")
        // The test relies on this tap to apply the typed text: after it, title_1 reads the new
        // value and is visible.
        dialog.findViewById<View>(R.id.clearIcon).performClick()
        runFor(100)

        val title = player.findAeTextView("title_1")!!
        assertEquals("Bon voyage", title.text.toString())
        assertEquals(View.VISIBLE, title.visibility)
    }

    @Test
    fun `a back press in the text dialog closes it and leaves the title as it was`() {
        val editor = openEditor(203)
        val player = editor.findViewById<PlayerView>(R.id.player_view)
        val row = editor.findViewById<CombineEditorPhotoList>(R.id.id_mv_list).getChildAt(1) as RecyclerView
        idleUntil("layer strip laid out") { row.childCount == 2 }
        row.getChildAt(0).performClick()
        runFor(300)

        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.inputField)
        field.setText("Bon voyage")
        // The keyboard's back press reaches the input row before the window (as the system hands it).
        (field.parent as CombineTextInputLayout).dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        runFor(100)

        assertFalse(dialog.isShowing)
        // The typed text is not applied; the title keeps the value it had before the dialog
        // opened.
        assertEquals("Happy birthday", player.findAeTextView("title_1")!!.text.toString())
    }

}
