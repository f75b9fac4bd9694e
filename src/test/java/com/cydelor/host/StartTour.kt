package com.cydelor.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): with the stand-in servers up, launches the app from its launcher
 * activity and follows the pages it moves to, saving a PNG of each under target/screens. It asserts
 * nothing; the name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTour {

    @Test
    fun start() {
        StandInServers.start()
        var intent = AppHost.launcherIntent()
        for (step in 1..12) {
            val page = intent.component!!.className
            if (!AppHost.isInBuild(page)) {
                println("start: next page $page is not in the build yet")
                return
            }
            val activity = AppHost.launch(intent)
            val png = File("target/screens/%02d-%s.png".format(step, activity.javaClass.simpleName))
            AppHost.screenshot(activity, png)
            println("start: $page shown, saved $png")
            intent = AppHost.awaitNextPage() ?: run {
                println("start: $page stays")
                return
            }
        }
    }
}
