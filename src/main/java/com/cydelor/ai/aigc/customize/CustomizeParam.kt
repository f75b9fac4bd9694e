package com.cydelor.ai.aigc.customize

/**
 * A custom-model AIGC job's body: how many pictures to make and from which images, the job's
 * [action] (1 = made from the given images) and the size of its pictures.
 */
data class CustomizeParam(
    var count: Int = 1,
    var imagePaths: List<String>? = null,
    var action: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
)
