/*
 * Follows the launch chain from the launcher intent (InitActivity) through SplashActivity to the
 * splash's next page, waiting for each hop's intent and launching it by hand. By default a free
 * user reaches home. A server config file with IAP_switch 2, served from a temp directory named by
 * the content.server.data system property, sends the user to the subscribe page instead. tearDown
 * clears the property so later tests see the default config.
 */
package com.cydelor.home

import android.os.Looper
import com.cydelor.base.AppPreferences
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.host.AppHost
import com.cydelor.host.StandInServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    @Before
    fun setUp() {
        // No ad config: the splash's choice rests on billing and the server config alone (with the
        // splash-loading banner ready it would open the loading page first).
        StandInServers.start(ads = false)
        AppPreferences.defaultStorage?.clear()
    }

    @After
    fun tearDown() {
        System.clearProperty("content.server.data")
    }

    /** Launches the launcher page, then the splash it forwards to; returns the splash's next page. */
    private fun splashNextPage(): String {
        val launcher = AppHost.launcherIntent()
        // The manifest's launcher entry must resolve to InitActivity.
        assertEquals(InitActivity::class.java.name, launcher.component!!.className)
        AppHost.launch(launcher)
        val splash = AppHost.awaitNextPage()!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        AppHost.launch(splash)
        val next = AppHost.awaitNextPage()!!
        // Both paths must mark the next page as opened from "splash".
        assertEquals("splash", next.getStringExtra("open_from"))
        return next.component!!.className
    }

    @Test
    fun `a free user goes from the launcher through the splash to home`() {
        assertEquals("com.cydelor.home.main.AiPhotoHomeActivity", splashNextPage())
    }

    @Test
    fun `the server's paywall switch sends a free user to the subscribe page`() {
        val data = Files.createTempDirectory("content").toFile()
        File(data, "server-config.json").writeText("""{"IAP_switch":2}""")
        // The property is set before the config request so that the request reads this file.
        System.setProperty("content.server.data", data.path)
        ServerRequestManager.getInstance().requestServerConfig()
        // Polls up to 100 times with 20 ms sleeps (about 2 s), idling the main looper each time,
        // and stops sleeping once the value reads 2.
        repeat(100) {
            if (AppPreferences.getIapSwitch(0) != 2) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // If the config never arrived, the test fails here rather than on the page check.
        assertEquals(2, AppPreferences.getIapSwitch(0))

        assertEquals("com.cydelor.other.subscribe.VibeSubscribeActivity", splashNextPage())
    }
}
