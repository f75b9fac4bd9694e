package com.cydelor.base.view.aiface

import android.graphics.Bitmap

/** Counts the faces in a picture (FaceDetectorFactory makes one); destroy frees the engine. */
interface FaceDetector {
    fun countFaces(bitmap: Bitmap): Int
    fun destroy()
}
