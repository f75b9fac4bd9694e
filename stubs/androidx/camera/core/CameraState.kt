// Stand-in for CameraX (androidx.camera:camera-core): CameraState, the state of an opened lens and
// the error it met, if any.
package androidx.camera.core

class CameraState internal constructor(val type: Type, val error: StateError? = null) {

    enum class Type { PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED }

    class StateError internal constructor(val code: Int)

    companion object {
        const val ERROR_MAX_CAMERAS_IN_USE = 1
        const val ERROR_CAMERA_IN_USE = 2
        const val ERROR_OTHER_RECOVERABLE_ERROR = 3
        const val ERROR_STREAM_CONFIG = 4
        const val ERROR_CAMERA_DISABLED = 5
        const val ERROR_CAMERA_FATAL_ERROR = 6
        const val ERROR_DO_NOT_DISTURB_MODE_ENABLED = 7
    }
}
