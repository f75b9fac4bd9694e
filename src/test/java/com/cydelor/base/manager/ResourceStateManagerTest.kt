/*
 * Exercises ResourceStateManager's download and check against StandInServers started without ads.
 * setUp subscribes to four LiveEventBus keys and records each key with its value in arrival order,
 * so tests can assert both which events came and their sequence. servedTemplate initialises
 * TemplateSourceManager, requests the group list, waits for it, and picks the first template with
 * a non-empty packageUrl. States are read from the shared manager by the resId as a string.
 */
package com.cydelor.base.manager

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.other.ResourceState
import com.cydelor.host.StandInServers
import com.cydelor.host.idleUntil
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The template package download that the pre-edit page starts, against the content stand-in. */
@RunWith(RobolectricTestRunner::class)
class ResourceStateManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val events = mutableListOf<Pair<String, String>>()

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
        // observeForever takes no lifecycle owner, so nothing removes these observers when a test
        // ends.
        listOf("template_start_download", "progress_id", "success_id", "failed_id").forEach { key ->
            LiveEventBus.get<String>(key).observeForever { events.add(key to it) }
        }
    }

    /** The served video template that has a package. */
    private fun servedTemplate(): TemplateItem {
        var groups: List<TemplateGroup>? = null
        TemplateSourceManager.getInstance().init(app)
        TemplateSourceManager.instance.requestTemplateGroupList(app, null) { groups = it }
        idleUntil("served templates") { groups != null }
        return groups!!.flatMap { it.resourceList.orEmpty() }.first { !it.packageUrl.isNullOrEmpty() }
    }

    @Test
    fun `a served template's package downloads and unpacks into its folder`() {
        val template = servedTemplate()
        ResourceStateManager.getInstance().download(template, app)
        idleUntil("download end") { events.any { it.first == "success_id" || it.first == "failed_id" } }

        // The last event must be success carrying the resId, the first must be the start, and a
        // progress of 100 must appear between them.
        assertEquals("success_id" to template.resId.toString(), events.last())
        assertEquals("template_start_download", events.first().first)
        assertTrue(events.contains("progress_id" to "100"))
        assertTrue(template.isTemplateExist())
        // The unpacked folder holds exactly compose.json and trigger.json.
        assertEquals(setOf("compose.json", "trigger.json"), File(template.layerPath!!).list()!!.toSet())
        assertEquals(ResourceState.SUCCESS, ResourceStateManager.getInstance().getState(template.resId.toString()))
    }

    @Test
    fun `a package the server does not have fails, and the next check clears what it left`() {
        // Template 77 points at a package path the server lacks, so the download ends in failed_id
        // and never in success_id.
        val template = TemplateItem(id = 77, resId = 77, packageUrl = "/template/package/77.zip")
        ResourceStateManager.getInstance().download(template, app)
        idleUntil("download end") { events.any { it.first == "failed_id" } }
        assertEquals(ResourceState.FAILED, ResourceStateManager.getInstance().getState("77"))
        assertFalse(events.any { it.first == "success_id" })

        var checked = false
        ResourceStateManager.getInstance().checkResource(template, app) { checked = true }
        idleUntil("check") { checked }
        // After checkResource, the failed state is gone (getState returns null) and no template
        // files remain.
        assertEquals(null, ResourceStateManager.getInstance().getState("77"))
        assertFalse(template.isTemplateExist())
    }
}
