/*
 * Read-only JSON model of one AI tool group, holding only display and media fields.
 */
package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * Uses the same JSON keys as AiLabGroup's first seven fields, but has no flags and is not
 * Parcelable.
 */
data class AiTool(
    @SerializedName("groupName")
    val groupName: String?,
    @SerializedName("showName")
    val showName: String?,
    @SerializedName("groupId")
    val groupId: Int,
    @SerializedName("groupType")
    val groupType: Int,
    @SerializedName("videoPreviewUrl")
    val videoPreviewUrl: String?,
    @SerializedName("smallImgUrl")
    val smallImgUrl: String?,
    @SerializedName("shopImgUrl")
    val shopImgUrl: String?
)
