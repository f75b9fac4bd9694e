package com.cydelor.ai.aigc.customize

/** A custom-model AIGC job's body: how many pictures to make and from which images. */
data class CustomizeParam(
    var count: Int = 1,
    var imagePaths: List<String>? = null,
)
