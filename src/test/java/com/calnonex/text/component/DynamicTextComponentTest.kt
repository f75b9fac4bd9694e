/*
 * Restores a text view from a config the dynamic text component creates, adds it to a container,
 * renders one frame, and finds the text by its red pixels. Idling the main looper for 100 ms after
 * setContentView and after addTextView lets layout give the container its size, which drawFrame
 * then receives. The centroid of the red pixels must lie within a twentieth of the container's
 * middle on each axis.
 */
package com.calnonex.text.component

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import com.calnonex.component.base.ComponentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The dynamic text component that the app's start registers (DynamicTextApplication). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DynamicTextComponentTest {

    @Test
    fun `a restored text is placed in the middle of its container and drawn into the frame`() {
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(page)
        page.setContentView(container)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val component = ComponentFactory.instance.getDynamicTextComponent()!!
        val config = component.newTextConfig().apply {
            text = "Hello"
            textSize = 0.1f
            textColor = "#FF0000"
        }
        val view = component.restoreTextView(container, config)!!
        component.addTextView(container, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val frame = component.drawFrame(view, 0L, container.width, container.height)!!
        // Every pixel of the frame is scanned. A pixel counts as red when its red channel is above
        // 200, green below 60 and alpha above 200, so pale edge pixels are left out.
        val red = (0 until frame.width).flatMap { x -> (0 until frame.height).map { y -> x to y } }
            .filter { (x, y) -> frame.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 60 && Color.alpha(it) > 200 } }
        assertTrue("the text is drawn", red.size > 100)
        // For example, in a 1000 px wide container the mean x must fall between 450 and 550.
        assertEquals(container.width / 2f, red.map { it.first }.average().toFloat(), container.width / 20f)
        assertEquals(container.height / 2f, red.map { it.second }.average().toFloat(), container.height / 20f)
    }
}
