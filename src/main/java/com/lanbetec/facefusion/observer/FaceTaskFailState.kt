package com.lanbetec.facefusion.observer

/** How the wait page ends a failed face task. */
enum class FaceTaskFailState {
    /** Opened from the task dialog while the same template still runs: the fail dialog. */
    FromDialogFail,

    /** The input cannot start a task: the page closes. */
    FinishActivity,

    /** The task ended without a result file: the export-failed tip, then the page closes. */
    ExportFail,
}
