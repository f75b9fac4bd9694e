package sign

import com.cydelor.ai.base.BaseFaceTask

/**
 * What an AI task tells its owner as it runs, in order: the input files and their compressed
 * copies, the job's start, its progress and expected wait, the uploaded files' URLs, and the end
 * (the saved result's path, or a failure code). Every event has an empty default, so an owner
 * overrides only the ones it needs.
 */
interface TaskListener {

    /** The task began its work (checks passed). */
    fun onStart() {}

    /** The input files ([originPaths]) and the compressed copies that will be uploaded. */
    fun onFilePaths(originPaths: MutableList<String>?, compressedPaths: MutableList<String>?) {}

    /** The server accepted the job; [baseFaceTask] now has its job id. */
    fun onTaskStarted(baseFaceTask: BaseFaceTask) {}

    /** A named value of the job, such as the result URL or a tracking event. */
    fun onKeyValue(key: String, value: String?) {}

    /** The job failed with [code]. */
    fun onTaskFailed(code: Int, msg: String?) {}

    /** The job's expected processing time, in ms. */
    fun onElapsed(time: Long) {}

    /** Progress, 0..100. */
    fun onProgressUpdate(progress: Float) {}

    /** Local paths, compressed paths and uploaded URLs of the inputs. */
    fun onPathGroups(firstList: MutableList<String>?, secondList: MutableList<String>?, thirdList: MutableList<String>?) {}

    /** The owner may swap compressed files for its own; the list that comes back is used. */
    fun onCompressedPaths(pathList: MutableList<String>?): MutableList<String> =
        pathList?.toMutableList() ?: mutableListOf()

    /** The result at [url] is being downloaded. */
    fun onDownloadStart(url: String) {}

    /** The job's result is at [url]. */
    fun onResultUrlChanged(url: String) {}

    /** The task has nothing more to do. */
    fun onIdle() {}

    /** The result was saved at [s] (null when nothing was saved). */
    fun onDownloadComplete(s: String?) {}
}
