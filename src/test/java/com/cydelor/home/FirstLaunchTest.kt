/*
 * Launches the splash-loading page and waits up to 15 seconds for the next page it starts, under
 * two preference states. With the first-open-home flag set, it goes to the language page, and the
 * language chosen there shows up in the guide page's text. With an earlier first-open time and the
 * flag cleared, it goes straight to home. setUp grants POST_NOTIFICATIONS before any page starts.
 */
package com.cydelor.home

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppPreferences
import com.cydelor.home.guide.SplashGuide1Activity
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import com.cydelor.host.runFor
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest {

    @Before
    fun setUp() {
        StandInServers.start()
        AppPreferences.defaultStorage?.clear()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun `a first launch goes from splash loading to the language pick, whose choice the guide shows`() {
        AppPreferences.setFirstOpenHome(true)
        val loading = AppHost.launch(AppHost.intentFor("/home/splashloading"))
        val language = AppHost.awaitNextPage(Duration.ofSeconds(15))!!
        assertEquals(LanguageActivity::class.java.name, language.component!!.className)
        // The loading page is finished by hand before the language page is launched from its
        // intent.
        loading.finish()

        val page = AppHost.launch(language)
        val rows = page.findViewById<RecyclerView>(R.id.rv_language)
        // Row 1 is picked; the test expects it to store the code "es".
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        page.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        // Lets the confirm's work run for 500 ms before the stored code is read.
        runFor(500)
        assertEquals("es", AppPreferences.getLanguageCode(""))

        val guide = AppHost.awaitNextPage()!!
        assertEquals(SplashGuide1Activity::class.java.name, guide.component!!.className)
        val guidePage = AppHost.launch(guide)
        // "Siguiente" on the guide's next button shows that the page uses the chosen language.
        assertEquals("Siguiente", guidePage.findViewById<TextView>(R.id.next_text).text.toString())
    }

    @Test
    fun `a later launch goes from splash loading straight to home`() {
        // 86_400_000 ms is one day, so the first open is recorded as a day earlier.
        AppPreferences.setFirstOpenTime(System.currentTimeMillis() - 86_400_000L)
        AppPreferences.setFirstOpenHome(false)
        AppHost.launch(AppHost.intentFor("/home/splashloading"))
        val next = AppHost.awaitNextPage(Duration.ofSeconds(15))!!
        assertEquals("com.cydelor.home.main.AiPhotoHomeActivity", next.component!!.className)
    }
}
