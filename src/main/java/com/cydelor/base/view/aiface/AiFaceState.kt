package com.cydelor.base.view.aiface

import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.base.bean.TemplateItem
import sign.TaskListener

/**
 * The state of the AI face job (face fusion, face driven, live portrait) that runs while the user
 * moves on: pages ask whether one is busy before they start another. The wait page's observer
 * forwards the job's events to [getTaskListener]; a page that leaves hands its running task here
 * ([keepTask]) and the page that comes back takes it ([getCurrentTask], [clearCurrentTask]).
 */
object AiFaceState {

    /** Where the job is, as the fail dialog tells it. */
    enum class State { IDLE, RUNNING, FINISHED }

    @Volatile
    private var running = false

    @Volatile
    private var finished = false

    @Volatile
    private var progress = 0f

    private var template: TemplateItem? = null

    private var task: BaseFaceTask? = null

    private val listener = object : TaskListener {
        override fun onFilePaths(originPaths: MutableList<String>?, compressedPaths: MutableList<String>?) {
            running = true
        }

        override fun onTaskStarted(baseFaceTask: BaseFaceTask) {
            running = true
        }

        override fun onProgressUpdate(progress: Float) {
            this@AiFaceState.progress = progress
            finished = progress >= 100f
            running = !finished
        }

        override fun onDownloadComplete(s: String?) {
            running = false
            finished = true
        }
    }

    /** An AI face job has started and has not ended yet. */
    fun isRunning(): Boolean = running

    fun isTaskRunning(): Boolean = running

    fun isTaskFinished(): Boolean = finished

    fun getCurrentState(): State = when {
        finished -> State.FINISHED
        running -> State.RUNNING
        else -> State.IDLE
    }

    /** The listener that follows the running job. */
    fun getTaskListener(): TaskListener = listener

    fun setCurrentTemplate(templateItem: TemplateItem?) {
        template = templateItem
    }

    /** The running job was started for [templateItem] (same resource id). */
    fun isSameTemplate(templateItem: TemplateItem?): Boolean =
        templateItem != null && template?.resId == templateItem.resId

    /** Keeps [task] running after its page is gone. */
    fun keepTask(task: BaseFaceTask?) {
        this.task = task
    }

    fun getCurrentTask(): BaseFaceTask? = task

    /** A page took the kept task over. */
    fun clearCurrentTask() {
        task = null
    }

    /** Forgets the job: not running, not finished, no template. A kept task stays kept. */
    fun reset() {
        running = false
        finished = false
        progress = 0f
        template = null
    }

    private val params = mutableMapOf<String, String?>()

    /** Where a face job keeps its params (key to media id) and hands its compressed pictures. */
    fun getService(): AiFaceState = this

    fun saveParam(key: String, mediaId: String?) {
        params[key] = mediaId
    }

    /** The pictures that the job sends on: the compressed files as they are. */
    fun uploadCompressed(paths: MutableList<String>?): MutableList<String> = paths ?: mutableListOf()
}
