package com.lanbetec.preload

/**
 * The wait page, as the preload tasks see it: it shows the job's progress and runs the task's
 * exit steps when asked.
 */
interface PreLoadCallback {

    /** The job's progress, 0..100. */
    fun updateProgress(progress: Int)

    /** The same as [updateProgress], as MvPreloadTask calls it. */
    fun setProgress(progress: Int)

    /** The task stopped its job: the page runs the task's pre-exit step and closes. */
    fun requestExit()
}
