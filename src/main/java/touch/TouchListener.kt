/*
 * On down it stores the raw screen point. On move it starts a drag once the straight-line distance
 * from that point reaches the threshold, then shifts the view and each linked front image by each
 * step's delta. An up with no drag becomes a click.
 */
package touch

import android.view.MotionEvent
import android.view.View
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlin.math.hypot

/**
 * Drags a layer's picture once the finger has moved distanceThreshold pixels; the layers that move
 * with it (translation views) get the same offset. While the flag is off it takes no touches.
 */
class TouchListener : View.OnTouchListener {
    var distanceThreshold = 0f
    private var enabledFlag = true
    private var translationViews: List<IStaticCellView> = emptyList()
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    fun setEnabledFlag(enabled: Boolean) {
        enabledFlag = enabled
    }

    fun setTranslationViews(views: List<IStaticCellView>) {
        translationViews = views
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning false while off lets the view's own handling take the touch.
        if (!enabledFlag) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                lastX = downX
                lastY = downY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // E.g. threshold 10 and the finger at 6,8 from the down point: hypot is 10, so the
                // drag starts; with a threshold of 0, the first move drags.
                if (!dragging && hypot(event.rawX - downX, event.rawY - downY) >= distanceThreshold) {
                    dragging = true
                }
                if (dragging) {
                    // Deltas run from the previous event, not the down point, so the slack moved
                    // before the drag began is not applied.
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY
                    v.translationX += dx
                    v.translationY += dy
                    // The touched view is skipped so it does not move twice when it is also a
                    // linked layer.
                    translationViews.mapNotNull { it.frontStaticImageView }.filter { it !== v }.forEach {
                        it.translationX += dx
                        it.translationY += dy
                    }
                }
                // Raw coordinates stay fixed on screen while the view itself moves, unlike
                // event.x.
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP -> if (!dragging) v.performClick()
        }
        return true
    }
}
