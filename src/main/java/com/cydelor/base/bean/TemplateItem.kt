package com.cydelor.base.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.cydelor.base.manager.RewardManager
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
    var v2PreviewUrl: String? = null,
    var v2VideoUrl: String? = null,
    var bannerUrl: String? = null,
    var smallImgUrl: String? = null,
    var shopImgUrl: String? = null,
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
    /** The kind of template (CategoryType values: face fusion, AI photo, ...); 0 for a plain video template. */
    var category: Int = 0,
    /** 0 a template; 1 the diversion entry that the home list puts between templates. */
    var itemType: Int = 0,
) : Serializable, Parcelable {
    /** The folder the template's package unpacks into; set by ensureLocalPath. */
    var layerPath: String? = null

    /** A custom AI video's prompt and quality (1 = 360p, 2 = 720p), set by the tool hug page that starts it. */
    var prompt: String? = null
    var quality: Int = 0

    /** A template that ships with the app: it has no package to download. */
    val isLocalTemplate: Boolean
        get() = packageUrl.isNullOrEmpty()

    /** Gives the template its folder under filesDir/template/<resId>; false when it cannot be made. */
    fun ensureLocalPath(context: Context): Boolean {
        val dir = java.io.File(context.filesDir, "template/" + resId)
        layerPath = dir.absolutePath
        return dir.parentFile?.let { it.isDirectory || it.mkdirs() } ?: false
    }

    /** The template's package is unpacked in its folder. */
    fun isTemplateExist(): Boolean = layerPath?.let { java.io.File(it).list()?.isNotEmpty() } ?: false

    /** The hug video's last frame (v3) and its preset picture (v5, before a '#'), when the server sends them. */
    var v3PreviewUrl: String? = null
    var v5PreviewUrl: String? = null
    /** The ratio that a last-frame hug video keeps (0 9:16, 3 1:1, 4 4:3, 5 3:4, else 16:9). */
    var ratioType: Int = 0

    /** Set when the user collected this template (TemplateSourceManager). */
    var isCollect: Boolean = false

    /** Width to height of the template's video, from its extra (e.g. "9:16"). */
    val videoRatio: String?
        get() = extraObject?.videoRatio

    /** Width over height of the template's video from videoRatio ("9:16" gives 0.5625); Const.MODEL_RATIO without one. */
    val calcVideoRatio: Float
        get() = videoRatio?.split(":")?.mapNotNull { it.trim().toFloatOrNull() }
            ?.takeIf { it.size == 2 && it[1] > 0f }?.let { it[0] / it[1] } ?: com.cydelor.base.constance.Const.MODEL_RATIO

    /** The server's kinds of the template; the first one's detailType names its effect. */
    var categoryDetail: CategoryDetail? = null

    /** The AI template that a face-driven template runs (its extra's aiTemplateId). */
    val templateId: String?
        get() = extraObject?.aiTemplateId

    /** Free when it has no charge level, or when the gift box's reward unlocked it (RewardManager). */
    val isFree: Boolean
        get() = chargeLevel == 0 || RewardManager.isRewardTemplate(this)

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
