package com.cydelor.ai.aigc

/**
 * One result of a customize job: its [url], whether it is a detection result ([detect], saved
 * under its own file name) and where it was saved ([savePath]).
 */
data class UrlData(val url: String, val detect: Boolean, var savePath: String? = null)
