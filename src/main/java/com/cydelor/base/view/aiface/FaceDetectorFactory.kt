/*
 * Gives callers a FaceDetector without naming its class, creating a new FaceDetectorImpl on every
 * call.
 */
package com.cydelor.base.view.aiface

import android.content.Context

object FaceDetectorFactory {
    fun createDetector(context: Context): FaceDetector {
        return FaceDetectorImpl(context)
    }
}
