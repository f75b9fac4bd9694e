// Stand-in for CameraX (androidx.camera:camera-core): UseCase, the base of Preview and ImageCapture.
package androidx.camera.core

abstract class UseCase {
    /** The use cases bound to a camera together with this one; empty while unbound. */
    internal var boundWith: List<UseCase> = emptyList()
}
