/*
 * Counts faces by passing the bitmap and application context to FaceDetectEngine.a and returning
 * field a of its result. destroy releases nothing.
 */
package com.cydelor.base.view.aiface

import android.content.Context
import android.graphics.Bitmap
import com.ufoto.facedetect.FaceDetectEngine

class FaceDetectorImpl(context: Context) : FaceDetector {
    private val appContext: Context = context.applicationContext

    override fun countFaces(bitmap: Bitmap): Int {
        val faceData = FaceDetectEngine.a(appContext, bitmap)
        return faceData.a
    }

    override fun destroy() = Unit
}
