/*
 * Stand-in for the face detect engine (com.ufoto.facedetect: a native face landmark engine, not
 * served). It counts faces with the platform's android.media.FaceDetector, as the gallery does.
 */
package com.ufoto.facedetect

import android.content.Context
import android.graphics.Bitmap
import android.media.FaceDetector

object FaceDetectEngine {

    /** The engine's answer: [a] is the number of faces found. */
    class FaceData(@JvmField val a: Int)

    /** Detects the faces in [bitmap] (up to 10). */
    @JvmStatic
    fun a(context: Context, bitmap: Bitmap): FaceData {
        // The platform detector takes RGB_565 bitmaps of even width.
        val scaled = Bitmap.createScaledBitmap(bitmap, bitmap.width and 1.inv(), bitmap.height, true)
            .copy(Bitmap.Config.RGB_565, false)
        return FaceData(FaceDetector(scaled.width, scaled.height, 10).findFaces(scaled, arrayOfNulls(10)))
    }
}
