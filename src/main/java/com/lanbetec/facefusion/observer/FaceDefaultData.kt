/*
 * Holds an observer's launch inputs: template, save path, source tag and photo paths.
 */
package com.lanbetec.facefusion.observer

import com.cydelor.base.bean.TemplateItem

data class FaceDefaultData(
    val templateItem: TemplateItem? = null,
    val savePath: String? = null,
    val mFrom: String? = null,
    val mPathList: ArrayList<String>? = null
)
