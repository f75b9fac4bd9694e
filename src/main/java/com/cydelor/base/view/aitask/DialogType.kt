package com.cydelor.base.view.aitask

/** The states TaskStateAlterDialog tells the user about; each has its own layout. */
enum class DialogType {
    /** A task is still running: view it or close. */
    Running,

    /** Leaving a running task: wait in the background (1) or give up (0). */
    Retain,

    /** The result is ready: view it (1) or later (0). */
    Success,

    /** The task failed: confirm only. */
    Failed,
}
