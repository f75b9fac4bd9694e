package com.cydelor.host

import android.Manifest
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.mivii.mvlite.editor.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): with the stand-in servers up before the app is created, launches
 * the app from its launcher activity and follows the pages it moves to, saving a PNG of each under
 * target/screens. Where a page waits for the user, it taps what a user taps to go on (the second
 * language, then each guide's button); notifications are allowed. The device's media store lists
 * target/media (or the folder that -Dmedia.store.dir names). It asserts nothing; the name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTour {

    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() = StandInServers.start()
    }

    private val userTaps: Map<String, (Activity) -> Unit> = mapOf(
        "com.cydelor.home.LanguageActivity" to { page ->
            page.findViewById<RecyclerView>(R.id.rv_language).findViewHolderForAdapterPosition(1)?.itemView?.performClick()
            page.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        },
        "com.cydelor.home.guide.SplashGuide1Activity" to { it.findViewById<android.view.View>(R.id.next_container).performClick() },
        "com.cydelor.home.guide.SplashGuide2Activity" to { it.findViewById<android.view.View>(R.id.btn_next).performClick() },
        "com.cydelor.home.guide.FullNativeAdActivity" to { it.findViewById<android.view.View>(R.id.guide_layout).performClick() },
        "com.cydelor.home.guide.SplashGuide3Activity" to { it.findViewById<android.view.View>(R.id.btn_start).performClick() },
    )

    @Test
    fun start() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val media = DeviceMedia.install(File(System.getProperty("media.store.dir") ?: "target/media"))
        println("start: the device's media store lists $media")
        var intent = AppHost.launcherIntent()
        for (step in 1..15) {
            val page = intent.component!!.className
            if (!AppHost.isInBuild(page)) {
                println("start: next page $page is not in the build yet")
                return
            }
            val activity = AppHost.launch(intent)
            runFor(1500)
            val png = File("target/screens/%02d-%s.png".format(step, activity.javaClass.simpleName))
            AppHost.screenshot(activity, png)
            println("start: $page shown, saved $png")
            userTaps[page]?.invoke(activity)
            intent = AppHost.awaitNextPage(Duration.ofSeconds(15)) ?: run {
                println("start: $page stays")
                return
            }
        }
    }
}
