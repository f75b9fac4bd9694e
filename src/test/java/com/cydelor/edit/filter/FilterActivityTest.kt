/*
 * Tests the filter page reached through /edit/videofilter, with two device pictures as the
 * template's layers. open routes the page for request 564 with the layer list, index 0 and
 * key_valide0 false, then waits for the filter list and lays it out. pick taps a filter row by its
 * label, and confirm taps the thumbnail and returns the page's RESULT_OK intent. The returned
 * elementList shows which layers got the filter: only the first, or both when apply to all is
 * switched on.
 */
package com.cydelor.edit.filter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.util.RouteNavigator
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The filter page as the editor's layer popup opens it (request 564) for the template's layers. */
@RunWith(RobolectricTestRunner::class)
class FilterActivityTest {

    /**
     * Rebuilt in every setUp, so a filter picked in one test never reaches the next.
     */
    private lateinit var elements: ArrayList<StaticElement>

    @Before
    fun setUp() {
        resetTapGuard()
        // The device media store is installed first, so that addPicture can supply real files for
        // the layer paths.
        DeviceMedia.install()
        // Builds two elements, each pointing at one picture's absolute path, and element 0 is the
        // layer being edited.
        elements = arrayListOf("a.jpg", "b.jpg").mapTo(ArrayList()) { name ->
            StaticElement().apply { localImageTargetPath = DeviceMedia.addPicture(name).absolutePath }
        }
    }

    /** Opens the page as the editor does for its first layer, and waits for the filters. */
    private fun open(): Activity {
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        val route = ArouterHolder.getInstance().build("/edit/videofilter")
            .withBoolean("key_valide0", false)
            .withInt("key_index", 0)
            .withParcelableArrayList("elementList", elements)
        RouteNavigator.navigateForResult(route, editor, 564)
        val page = AppHost.launch(shadowOf(editor).nextStartedActivityForResult.intent)
        val filters = page.findViewById<RecyclerView>(R.id.filter_list_view)
        idleUntil("the filter list") { filters.visibility == View.VISIBLE }
        // Measured and laid out so that the filter rows exist as children for pick to search.
        filters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        filters.layout(0, 0, 1080, 300)
        return page
    }

    private fun pick(page: Activity, name: String) {
        val filters = page.findViewById<RecyclerView>(R.id.filter_list_view)
        val rows = (0 until filters.childCount).map { filters.getChildAt(it) as android.view.ViewGroup }
        // Each row's second child is its label TextView; a missing name fails with the adapter's
        // item count and the labels on screen.
        rows.firstOrNull { (it.getChildAt(1) as TextView).text == name }?.performClick()
            ?: throw AssertionError("no $name in ${filters.adapter?.itemCount} filters: " + rows.map { (it.getChildAt(1) as TextView).text })
    }

    private fun confirm(page: Activity): Intent {
        resetTapGuard()
        // On this page the thumbnail tap is what sets the result and finishes the page.
        page.findViewById<View>(R.id.thumbImage).performClick()
        idleUntil("the page's result") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        return shadowOf(page).resultIntent
    }

    @Test
    fun `a filter picked for the layer comes back on its element`() {
        val page = open()
        pick(page, "Amber")
        // Picking a filter shows its intensity seek bar.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.filter_seek_bar).visibility)

        val result = confirm(page)
        val back = result.getParcelableArrayListExtra<StaticElement>("elementList")!!
        // The first layer carries the filter, with its path filter/Warm/Amber and 0.75 stored as
        // that path's intensity.
        assertEquals("Amber", back[0].filter!!.englishName)
        assertEquals("filter/Warm/Amber", back[0].filterPath)
        assertEquals(0.75f, back[0].intensityMap["filter/Warm/Amber"]!!, 0f)
        // The second layer stays unfiltered when apply to all is off.
        assertNull(back[1].filterPath)
        // key_valide0 comes back false as it was sent, and the default of true would mark the
        // extra as missing.
        assertFalse(result.getBooleanExtra("key_valide0", true))
    }

    @Test
    fun `with apply to all on the pick goes to every layer`() {
        val page = open()
        // Tapping the title switches on apply to all, which shows as the filter icon being
        // selected.
        page.findViewById<View>(R.id.title_text).performClick()
        assertTrue(page.findViewById<View>(R.id.filter_icon).isSelected)
        pick(page, "Frost")

        val back = confirm(page).getParcelableArrayListExtra<StaticElement>("elementList")!!
        assertEquals(listOf("filter/Cool/Frost", "filter/Cool/Frost"), back.map { it.filterPath })
    }
}
