// Stand-in for CameraX (androidx.camera:camera-core): ImageCapture, which takes a still picture into
// a file. The stand-in's lens sees a plain grey scene: takePicture writes a JPEG of one colour at
// the size of the bound preview's view (480 x 640 while that is unknown or not laid out). Its
// sensor lies a quarter turn from the display's natural orientation, as a phone's back sensor
// does: the pixels are stored turned and the EXIF orientation tells the turn that makes them
// upright at the target rotation. The mirror asked for by Metadata does not show in one colour.
// The file is written and the callback told on the given executor.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.util.concurrent.Executor

class ImageCapture private constructor(var targetRotation: Int) : UseCase() {

    class Builder {
        private var rotation = 0

        fun setCaptureMode(captureMode: Int): Builder = this

        fun setTargetAspectRatio(aspectRatio: Int): Builder = this

        fun setTargetRotation(rotation: Int): Builder = apply { this.rotation = rotation }

        fun build(): ImageCapture = ImageCapture(rotation)
    }

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun setMetadata(metadata: Metadata): Builder = this

            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)

        fun onError(exc: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val view = boundWith.filterIsInstance<Preview>().firstOrNull()?.provider?.view
        executor.execute {
            if (boundWith.isEmpty()) {
                callback.onError(ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null))
                return@execute
            }
            try {
                val width = view?.width?.takeIf { it > 0 } ?: 480
                val height = view?.height?.takeIf { it > 0 } ?: 640
                val turn = (360 + 90 - targetRotation * 90) % 360
                val bitmap = if (turn % 180 == 0) Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                else Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.GRAY)
                options.file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                bitmap.recycle()
                ExifInterface(options.file).apply {
                    setAttribute(ExifInterface.TAG_ORIENTATION, when (turn) {
                        90 -> ExifInterface.ORIENTATION_ROTATE_90
                        180 -> ExifInterface.ORIENTATION_ROTATE_180
                        270 -> ExifInterface.ORIENTATION_ROTATE_270
                        else -> ExifInterface.ORIENTATION_NORMAL
                    }.toString())
                    saveAttributes()
                }
                callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
            } catch (e: Exception) {
                callback.onError(ImageCaptureException(ERROR_FILE_IO, "Cannot save capture result to specified location", e))
            }
        }
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val ERROR_FILE_IO = 1
        const val ERROR_INVALID_CAMERA = 4
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
