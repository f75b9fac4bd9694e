// Stand-in for CameraX (androidx.camera:camera-core): CameraSelector, which lens a use case runs on.
package androidx.camera.core

class CameraSelector private constructor(internal val lensFacing: Int) {

    class Builder {
        /**
         * Back by default; CameraX's Builder without requireLensFacing filters no lens.
         */
        private var lensFacing = LENS_FACING_BACK

        fun requireLensFacing(lensFacing: Int): Builder = apply { this.lensFacing = lensFacing }

        fun build(): CameraSelector = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}
