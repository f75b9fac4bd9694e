package com.cydelor.ai.constants

/**
 * Answer codes (the body's `c`) of the face-fusion and face-swap jobs that the tasks and the wait
 * page treat on their own. 1002 and 1011 are the codes the tasks name; the others are this app's
 * numbers for the remaining face checks, distinct from every other answer code.
 */
enum class TencentErrorCode(val code: Int) {
    /** Too many jobs in the queue: try again later (1002). */
    ENQUEUE_LIMIT(1002),

    /** The job timed out on the server and may be sent again. */
    TIMEOUT_RETRY(1003),

    /** No face in the picture (1011). */
    NO_FACE_DETECTED(1011),

    /** The face is too small or cut off. */
    FACE_AREA_INVALID(1012),

    /** Too few face feature points were found. */
    FEATURE_POINT_THRESHOLD_ERROR(1013),

    /** Face feature points lie outside the picture. */
    FEATURE_POINT_OUTSIDE_ERROR(1014),
}
