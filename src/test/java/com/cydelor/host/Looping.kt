package com.cydelor.host

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper in small steps, giving background threads real time, until [done] holds. */
fun idleUntil(what: String, done: () -> Boolean) {
    repeat(300) {
        if (done()) return
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
    assertTrue("timed out waiting for $what", done())
}

/** Runs the main looper for about [millis] of app time, giving background threads real time too. */
fun runFor(millis: Long) {
    repeat((millis / 50).toInt()) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** The app's tap guard keeps its last tap across tests in this process; a test starts untapped. */
fun resetTapGuard() {
    com.cydelor.common.utils.ClickUtils::class.java.getDeclaredField("lastClickTime")
        .apply { isAccessible = true }.setLong(com.cydelor.common.utils.ClickUtils, 0L)
}
