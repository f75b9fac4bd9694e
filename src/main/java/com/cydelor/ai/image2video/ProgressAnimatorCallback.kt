/*
 * Passes every float progress value it is invoked with straight to the task's advanceProgressOf.
 */
package com.cydelor.ai.image2video

import kotlin.jvm.internal.Lambda

internal class ProgressAnimatorCallback(private val task: Image2VideoTask) :
    Lambda<Unit>(1), Function1<Float, Unit> {

    override fun invoke(newProgress: Float) {
        task.advanceProgressOf(newProgress)
    }

}
