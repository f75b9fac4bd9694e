package com.cydelor.ai.base

/**
 * What one AI task is run on: the source images (local paths or http URLs), the job's parameters
 * ([headers]), an optional mask, and the limits that the images are compressed to.
 */
class AiFaceRequestParam {
    var images: List<String>? = null
    var headers: HashMap<String, String>? = null
    var maskPath: String? = null
    /** A picture already on the server, used when no local image is given. */
    var imageUrl: String? = null
    /** 2 = single-image job, 3 = a job that needs no image. */
    var taskMode: Int = 2
    var taskCount: Int = 1
    var width: Int = 1280
    var height: Int = 1280
    var fileSize: Long = 1024 * 1024
    var modelIds: List<String>? = null
    var modId: Int = 0
    var skinColor: String? = null
    var gender: Int? = null
    /** A video job's service, its effect and image effect, and a custom video's prompt and quality. */
    var p2Type: com.cydelor.ai.image2video.P2Type? = null
    var effectsType: Int? = null
    var imageEffectType: Int? = null
    var customPrompt: String? = null
    var customQuality: Int? = null
    /** A face video's image and audio keys, and the face's box and its extended box in the image. */
    var source: String? = null
    var template: String? = null
    var facePoint: android.graphics.Rect? = null
    var fullPoint: android.graphics.Rect? = null
}
