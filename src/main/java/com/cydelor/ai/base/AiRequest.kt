package com.cydelor.ai.base

/**
 * What an AI client needs to make one task: the key it is kept under, the template (resource id),
 * the user and the service key that signs the calls, the job's parameters and the folder that its
 * result is downloaded into.
 */
class AiRequest {
    /** The key the client keeps the task under ("resId_userId"). */
    var taskKey: String = ""
    var resId: String = ""
    var userId: String = ""
    /** The install's channel (the device's country). */
    var channel: String? = null
    /** The key that signs the server calls. */
    var serviceSecret: String = ""
    var debug: Boolean = false
    /** The job's parameters (effectType and the tool's values). */
    var extensionParams: HashMap<String, String> = HashMap()
    /** Where the result is downloaded; none means the task reports only the result URL. */
    var saveDir: String? = null

    /** The source photos of a job that takes them from its client (the baby prediction). */
    var urls: MutableList<String> = mutableListOf()
    /** The media ids of the face models the job uses. */
    var mediaIds: MutableList<String> = mutableListOf()
    var cacheEnabled: Boolean = false
    var userLevel: Int = 0
    /** A video job's service; the watermark's delay and the video's length (ms). */
    var imageToVideoType: com.cydelor.ai.image2video.P2Type? = null
    var addWatermarkDelayTime: Long = 0
    var addWatermarkVideoDuration: Long = 0

    /** A custom video's job: made from a face photo, not by the newer service, on this device. */
    var ifFace: Boolean = false
    var isNewPro: Boolean = false
    var deviceId: String? = null

    /** Whether the source photo is uploaded beside the job (video jobs: no). */
    var uploadSourcePath: Boolean = true
        private set

    fun setUploadSourcePath(upload: Boolean) {
        uploadSourcePath = upload
    }

    /** Whether the result should carry the app's watermark. */
    var addWatermark: Boolean = false
        private set

    fun setAddWatermark(add: Boolean) {
        addWatermark = add
    }
}
