package com.cydelor.ai.photo

import androidx.annotation.Keep

/** Answer of a face-key job's poll: code [c] (200 = ok), the job's state [d], message [m]. */
@Keep
data class FaceKeyResultBean(
    val c: Int,
    val d: Data?,
    val m: String?
) {
    /** The job's [status], the pictures it refused ([errPic]) and the new pictures of the sources. */
    @Keep
    data class Data(
        val status: String?,
        val errPic: List<ErrPic>?,
        val newPic: List<String>?,
        val newPicOriginUrls: List<String>?,
        val roopImage: String?
    )
}
