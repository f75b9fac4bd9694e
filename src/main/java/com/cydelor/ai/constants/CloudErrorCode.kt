package com.cydelor.ai.constants

/**
 * Answer codes of the cloud face checks that the wait page answers with the "pick another photo"
 * dialog; this app's numbers, distinct from TencentErrorCode's.
 */
enum class CloudErrorCode(val code: Int) {
    /** No face in the picture. */
    NO_FACE_DETECTED(1021),

    /** The face is turned too far away from the camera. */
    FACE_ANGLE_ERROR(1022),
}
