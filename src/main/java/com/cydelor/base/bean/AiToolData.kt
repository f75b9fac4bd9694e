/*
 * Wraps the aiLabGroupList JSON key as a list of AiTool entries.
 */
package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

data class AiToolData(
    @SerializedName("aiLabGroupList")
    val aiLabGroupList: List<AiTool>
)
