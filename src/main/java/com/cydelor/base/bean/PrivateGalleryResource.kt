/*
 * Serializable record of a resource path, save and creation times, size, duration and dimensions,
 * all zero by default.
 */
package com.cydelor.base.bean

import java.io.Serializable

data class PrivateGalleryResource(
    var resourcePath: String = "",
    var saveTime: Long = 0,
    var fileCreateTime: Long = 0,
    var size: Long = 0,
    val duration: Long = 0,
    var width: Int = 0,
    var height: Int = 0
) : Serializable
