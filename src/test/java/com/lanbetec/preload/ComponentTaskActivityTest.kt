package com.lanbetec.preload

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The pre-edit page "/gallery/preedit" as the gallery's video-template pick opens it. */
@RunWith(RobolectricTestRunner::class)
class ComponentTaskActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        StandInServers.start(ads = false)
    }

    @Test
    fun `the gallery's pick downloads the template and opens the editor with its folder and the picked photo`() {
        val photo = File(app.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }.path
        val template = TemplateItem(id = 202, resId = 202, packageUrl = "/template/package/202.zip", extraObject = TemplateExtra(videoRatio = "9:16"))
        val page = AppHost.launch(
            AppHost.intentFor("/gallery/preedit")
                .putExtra("key_mv_entry_info", template as android.os.Parcelable)
                .putExtra("compound_resource", photo)
        )

        val editor = AppHost.awaitNextPage(Duration.ofSeconds(30))!!
        assertEquals("com.cydelor.edit.CombineEditActivity", editor.component!!.className)
        assertEquals(202, editor.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        assertEquals(setOf("compose.json", "trigger.json"), File(editor.getStringExtra("resource")!!).list()!!.toSet())
        val elements = editor.getParcelableArrayListExtra<StaticElement>("elementList")!!
        assertEquals(listOf(photo), elements.map { it.localImageEffectPath })
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }
}
