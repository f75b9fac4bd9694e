package com.cydelor.base.bean

/** A font of the server's font list: its name, preview, package and charge level. */
data class EditFontRemoteBean(
    val name: String?,
    val previewUrl: String?,
    val packageUrl: String?,
    val chargeLevel: Int,
)
