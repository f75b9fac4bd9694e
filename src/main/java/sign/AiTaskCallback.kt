package sign

/**
 * What an uploader task tells its owner: the upload's start, the files it sends, the uploaded
 * URLs (original paths, sent paths, URLs in input order), events and the failure code. Every event
 * has an empty default.
 */
interface AiTaskCallback {
    fun onUploadStart() {}

    /** The owner may swap the files to send by index; null keeps them. */
    fun filterPaths(paths: List<String>): List<String>? = null

    fun onUploading(localPathList: List<String>?, compressedPathList: List<String>?) {}

    fun onUploadComplete(localPathList: List<String>?, cloudPathList: List<String>?, minioPathList: List<String>?) {}

    fun logEvent(event: String) {}

    fun reportEvent(event: String, value: String?) {}

    fun onError(code: Int, msg: String?) {}
}
