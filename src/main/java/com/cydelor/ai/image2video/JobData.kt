/*
 * Immutable job descriptor holding the job id, wait time, result URLs, async flag, reason and
 * status; an AI photo job also lists its results with their kind ([urlListObjects]).
 */
package com.cydelor.ai.image2video

import androidx.annotation.Keep

@Keep
data class JobData(val jobId: String,
                   val waitTime: Float,
                   val responseUrls:List<String>,
                   val async: Boolean,
                   var jobReason:String,
                   val jobStatus: String,
                   val urlListObjects: List<com.cydelor.ai.aigc.UrlData>? = null)
