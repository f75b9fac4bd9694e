package animation

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

/**
 * The simulated progress of an AI job: from its start value up to 100, [step] percent every
 * [timePerStep] ms, each value handed to the task (which caps it until the result comes).
 */
class ProgressAnimator private constructor() : ValueAnimator() {

    companion object {
        fun create(step: Float, timePerStep: Long, initialProgress: Float, onUpdate: (Float) -> Unit): ProgressAnimator {
            return ProgressAnimator().apply {
                setFloatValues(initialProgress, 100f)
                duration = ((100f - initialProgress) / step * timePerStep).toLong().coerceAtLeast(0L)
                interpolator = LinearInterpolator()
                addUpdateListener { onUpdate(it.animatedValue as Float) }
            }
        }
    }
}
