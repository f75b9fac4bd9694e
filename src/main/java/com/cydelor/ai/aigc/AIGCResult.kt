package com.cydelor.ai.aigc

/** The AIGC create and poll answer: code [c] (200 = ok), message [m], the job [d]. */
data class AIGCResult(val c: Int, val m: String?, val d: Data?) {

    /**
     * [async] jobs are polled; [waitTime] is the expected time in seconds; [jobStatus] is
     * "success", "fail" or still running; [responseUrls] are the results of a finished job, and
     * [urlListObjects] those of a finished customize job.
     */
    data class Data(
        val jobId: String?,
        val async: Boolean,
        val waitTime: Int,
        val jobStatus: String?,
        val jobReason: String?,
        val responseUrls: List<String>,
        val maskUrl: String?,
        val urlListObjects: List<UrlData> = emptyList(),
    )
}
