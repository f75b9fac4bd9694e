package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/** The content server's template list: {c, m, d: {groupList, aiLabGroupList, toolGroupList}}. */
class TemplateResponse {
    @SerializedName("c")
    var code: Int = 0

    @SerializedName("m")
    var message: String? = null

    @SerializedName("d")
    var data: TemplateData? = null
}

class TemplateData {
    var groupList: MutableList<TemplateGroup>? = null
    var aiLabGroupList: List<AiLabGroup>? = null
    var toolGroupList: List<ToolGroup>? = null
}

/** The AI tool part of the template list, cached by AiToolsCacheManager with the time it was saved. */
class AiToolsResponse(
    var aiLabGroupList: List<AiLabGroup>? = null,
    var toolGroupList: List<ToolGroup>? = null,
) {
    var cacheTime: Long = 0L
}

/** The older flat list form of the cache: one entry per template, grouped by groupName. */
class TemplateGroupListBean {
    var templateList: List<Template>? = null
}

class Template {
    var id: Int = 0
    var groupName: String = ""
    var fileName: String = "0"
    var version: Int = 0
    var description: String? = null
    var iconUrl: String? = null
    var videoResUrl: String? = null
    var videoRatio: String? = null
    var resImageNum: Int = 0
    var category: Int = 0
    var subscriptType: Int = 0
    var tipType: Int = 0
    var packageUrl: String? = null
    var packageSize: Long = 0L
    var priority: Int = 0
    var resMediaType: Int = 0
}

class BannerResponse {
    @SerializedName("c")
    var code: Int = 0

    @SerializedName("d")
    var data: BannerData? = null
}

class BannerData {
    var bannerList: List<BannerItem>? = null
}

/** One home banner: its image and the template or route it opens. */
class BannerItem {
    var id: Int = 0
    var imageUrl: String? = null
    var resId: Int = 0
    var route: String? = null
    /** The sale group that the home page's banner dialog offers, if the banner has one. */
    var group: TemplateGroup? = null
}

class MagicAiResponse {
    @SerializedName("c")
    var code: Int = 0

    @SerializedName("d")
    var data: List<TemplateItem>? = null
}

class RecommendTemplateResponse {
    @SerializedName("c")
    var code: Int = 0

    @SerializedName("m")
    var message: String? = null

    @SerializedName("d")
    var data: RecommendTemplateResource? = null
}

object TemplateItemType {
    const val ITEM_TYPE_1 = 1
    const val ITEM_TYPE_3 = 3
    const val ITEM_TYPE_5 = 5
}
