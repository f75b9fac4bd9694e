package com.cydelor.ai.base

/** A task's failure as it is reported: [code] and a readable [message]. */
data class ErrorInfo(val code: Int, val message: String)
