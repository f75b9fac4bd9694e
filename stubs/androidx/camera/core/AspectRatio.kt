// Stand-in for CameraX (androidx.camera:camera-core, not served by the registries here):
// AspectRatio, the ratios a use case can ask for.
package androidx.camera.core

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}
