// Stand-in for CameraX (androidx.camera:camera-core): Preview, the live picture of a lens. The
// stand-in has no frames: its surface provider only names the view (a PreviewView) that shows it,
// whose size a capture takes.
package androidx.camera.core

import android.view.View

class Preview private constructor(var targetRotation: Int) : UseCase() {

    class Builder {
        private var rotation = 0

        fun setTargetAspectRatio(aspectRatio: Int): Builder = this

        fun setTargetRotation(rotation: Int): Builder = apply { this.rotation = rotation }

        fun build(): Preview = Preview(rotation)
    }

    class SurfaceProvider internal constructor(internal val view: View)

    internal var provider: SurfaceProvider? = null

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        provider = surfaceProvider
    }
}
