package com.cydelor.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs the app as Android does: the activity that the manifest names MAIN/LAUNCHER is resolved and
 * launched, and each page that a page starts is launched in turn while the main looper runs.
 */
object AppHost {
    init {
        // Robolectric's native graphics look up their NIO and file descriptor classes (JniConstants) on first
        // use. Left to a thread that is still drawing when the test JVM exits, the lookup fails and aborts the
        // JVM ("Class not found: java/nio/FloatBuffer"); one use here makes it while the JVM runs.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
    }


    fun launcherIntent(): Intent {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(query, 0).first().activityInfo
        return Intent(query).setClassName(info.packageName, info.name)
    }

    /**
     * Runs the main looper for up to [timeout] of app time, in small steps that also give background
     * threads real time, until the app starts another page; returns that page's intent or null.
     */
    fun awaitNextPage(timeout: Duration = Duration.ofSeconds(8)): Intent? {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var waited = Duration.ZERO
        while (waited <= timeout) {
            app.nextStartedActivity?.let { return it }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            waited += Duration.ofMillis(100)
        }
        return app.nextStartedActivity
    }

    /** The intent of a route, as the app's own navigation builds it. */
    fun intentFor(route: String): Intent =
        com.cydelor.base.ArouterHolder.getInstance().build(route)
            .toIntent(ApplicationProvider.getApplicationContext())!!

    fun isInBuild(className: String): Boolean =
        runCatching { Class.forName(className) }.isSuccess

    /** Creates, starts and resumes the page of an intent, then lets its first work run. */
    fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val page = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(page, intent).setup().get()
        repeat(5) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return activity
    }

    /** Draws the page's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
