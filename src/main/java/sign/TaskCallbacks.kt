package sign

/*
 * The other listener slots of an AI task (BaseFaceTask's assignProgressCallback and
 * assignResultCallback, and two that it never keeps). Their events go through TaskListener; these
 * name what an owner registers.
 */

/** Registered with assignProgressCallback. */
interface ProgressListener {
    fun onProgressChanged(percent: Float) {}
}

/** Registered with assignResultCallback. */
interface ResultListener {
    fun onImage(effectUrl: String?, url: String) {}
    fun onMaskAdded(effectUrl: String?, maskUrl: com.cydelor.ai.swapface.SwapFaceUrl) {}
    fun onFailure(errorCode: Int, errorMessage: String?) {}
    fun onParamSaved(key: String, mediaId: String?) {}
    fun onUrlReady(url: String) {}
    fun onListsReady(srcImages: MutableList<String>?, maskImages: MutableList<String>?) {}
    fun onUploadList(compressedFilePath: MutableList<String>?): MutableList<String> = compressedFilePath ?: mutableListOf()
    fun onItemsUpdated(processedImages: MutableList<String?>?, maskImages: MutableList<String?>?) {}
    fun onErrorCode(errorCode: Int, errorMessage: String?) {}
    fun onMaskFailed(maskUrl: com.cydelor.ai.swapface.SwapFaceUrl) {}
}

/** A slot that BaseFaceTask never keeps (always null). */
interface ErrorListener

/** A slot that BaseFaceTask never keeps (always null). */
interface ResultHandler
