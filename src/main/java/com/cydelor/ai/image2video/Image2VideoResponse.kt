package com.cydelor.ai.image2video

import androidx.annotation.Keep

/** The video server's answer to a create or query call: code [c] (200 = ok), message [m], the job [d]. */
@Keep
data class Image2VideoResponse(val c: Int, val m: String?, val d: JobData?)
