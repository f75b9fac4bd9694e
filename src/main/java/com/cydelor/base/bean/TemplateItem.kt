package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One template of the content server's list. The constructor order is the one the callers pass
 * positionally (TemplateSourceManager, AiToolsFragment, AiTool.transform).
 */
data class TemplateItem(
    var id: Int = 0,
    var resId: Int = 0,
    var version: Long = 0L,
    var description: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var iconUrl: String? = null,
    var shopImgUrl: String? = null,
    var v2PreviewUrl: String? = null,
    var v2VideoUrl: String? = null,
    var bannerUrl: String? = null,
    var smallImgUrl: String? = null,
    var videoPreviewUrl: String? = null,
    var chargeLevel: Int = 0,
    var isNew: Int = 0,
    var tipType: String? = null,
    var sort: Int = 0,
    var freeToUse: Int = 0,
    var packageUrl: String? = null,
    var packageSize: Long = 0L,
    var isHot: Int = 0,
    var priority: Int = 0,
    var extra: String? = null,
    var extraObject: TemplateExtra? = null,
    var tags: String? = null,
    var showName: String? = null,
    var resType: Int = 0,
    var useCount: Int = 0,
    var sceneList: List<String>? = null,
    var resMediaType: Int = 0,
    var algorithm: String? = null,
    var groupName: String? = null,
) : Serializable, Parcelable {
    /** Set when the user collected this template (TemplateSourceManager). */
    var isCollect: Boolean = false

    /** Free when not charged: no charge level and free to use. */
    val isFree: Boolean
        get() = chargeLevel == 0

    /** The cover: the v2 preview, else the shop image, else the icon. */
    fun getV2PreviewUrl(): String? =
        v2PreviewUrl?.takeIf { it.isNotEmpty() } ?: shopImgUrl?.takeIf { it.isNotEmpty() } ?: iconUrl

    /** Parcelled as one serialized value, so fields can be added without keeping two lists in step. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TemplateItem> {
        override fun createFromParcel(parcel: Parcel): TemplateItem = parcel.readSerializable() as TemplateItem

        override fun newArray(size: Int): Array<TemplateItem?> = arrayOfNulls(size)
    }
}
