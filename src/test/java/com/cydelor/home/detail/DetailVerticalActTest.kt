/*
 * Tests the detail page's Use button on served templates. setUp loads the served group list and
 * keeps the "Hot" and "AIVideo" resource lists by group name. openAndUse saves a list and an index
 * into TemplateManager, where the detail page reads its template. It then launches "/home/detail",
 * taps Use and returns the page together with the intent it started. Each test then reads which
 * page the tap opened and the template and gallery extras that go with it.
 */
package com.cydelor.home.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailVerticalActTest {

    private lateinit var hot: List<TemplateItem>
    private lateinit var aiVideo: List<TemplateItem>

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
        AppPreferences.defaultStorage?.clear()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        TemplateSourceManager.getInstance().init(app)
        var done = false
        TemplateSourceManager.instance.requestTemplateGroupList(app, { done = true }, { done = true })
        idleUntil("served templates") { done }
        // first throws if the served data has no group with this name, so a changed response fails
        // in setUp.
        hot = TemplateManager.getAllGroups.first { it.groupName == "Hot" }.resourceList!!
        aiVideo = TemplateManager.getAllGroups.first { it.groupName == "AIVideo" }.resourceList!!
    }

    /** Saves the list as the home pages do, opens "/home/detail" at [index] and taps Use. */
    private fun openAndUse(list: List<TemplateItem>, index: Int): Pair<Activity, Intent> {
        // Saved as a new ArrayList copy of the served list.
        TemplateManager.saveSelection(ArrayList(list), index)
        val page = AppHost.launch(AppHost.intentFor("/home/detail"))
        page.findViewById<View>(R.id.detail_use).performClick()
        return page to shadowOf(page).nextStartedActivity
    }

    @Test
    fun `use on a served AI-art template shows the face notice once, then opens the AI-photo gallery`() {
        val (page, first) = openAndUse(hot, 1)
        assertEquals("com.lanbetec.FaceNoticeActivity", first.component!!.className)
        // The notice gets the same template the user picked, passed as key_mv_entry_info.
        assertEquals(hot[1].resId, first.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)

        // A second Use on the same page skips the notice and goes to the gallery.
        page.findViewById<View>(R.id.detail_use).performClick()
        val gallery = shadowOf(page).nextStartedActivity
        assertEquals("com.lanbetec.GallerySingleActivity", gallery.component!!.className)
        // The gallery option tells the two uses apart: 6 here, 3 for the video template.
        assertEquals(6, gallery.getIntExtra("key_gallery_opt", 0))
    }

    @Test
    fun `use on a served video template opens the gallery to make its video`() {
        // Finds the template by resId 201 rather than by a fixed position in the served list.
        val index = aiVideo.indexOfFirst { it.resId == 201 }
        val (_, gallery) = openAndUse(aiVideo, index)
        assertEquals("com.lanbetec.GallerySingleActivity", gallery.component!!.className)
        assertEquals(3, gallery.getIntExtra("key_gallery_opt", 0))
        // The gallery gets the picked template itself as key_gallery_template.
        assertEquals(201, gallery.getParcelableExtra<TemplateItem>("key_gallery_template")!!.resId)
    }
}
