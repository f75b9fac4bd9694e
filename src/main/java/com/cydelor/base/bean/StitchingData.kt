package com.cydelor.base.bean

/** A stitch task on the server: its id, its state ("success", "fail", else running) and the result's URL. */
data class StitchingData(val taskId: String? = null, val taskStatus: String? = null, val responseUrl: String? = null)
