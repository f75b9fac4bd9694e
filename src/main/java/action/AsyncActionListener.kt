package action

/** Progress and errors of the effect jobs that run on a template's layers. */
interface AsyncActionListener {
    fun onProgress(layerId: String, jobId: String, progress: Float)
    fun onError(layerId: String, errorCode: Int, errorMsg: String?)
}
