package com.cydelor.base

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.google.gson.JsonParser

/**
 * Names by which templates and groups are told apart in events and lookups: a template is
 * "<groupName>_<resId>" and a group is its groupName. showName is a JSON map of languages.
 */
object TemplateIdentifier {
    private const val BANNER_GROUP = "banner"

    @JvmStatic
    fun getIdentifier(item: TemplateItem): String = "${item.groupName}_${item.resId}".replace(" ", "_")

    @JvmStatic
    fun identify(item: TemplateItem): String = getIdentifier(item)

    @JvmStatic
    fun getGroupIdentifier(group: TemplateGroup): String? = group.groupName

    /** The English showName of the template, or its raw showName/description when that is no JSON. */
    @JvmStatic
    fun getName(item: TemplateItem): String? = englishName(item.showName) ?: item.description

    /** The banner group holds the home banner's templates, not a row of the list. */
    @JvmStatic
    fun isBannerGroup(group: TemplateGroup): Boolean = group.groupName.equals(BANNER_GROUP, ignoreCase = true)

    @JvmStatic
    fun englishName(showName: String?): String? {
        if (showName.isNullOrEmpty()) return null
        return try {
            val obj = JsonParser.parseString(showName)
            if (obj.isJsonObject) obj.asJsonObject.get("en")?.asString else showName
        } catch (e: Exception) {
            showName
        }
    }
}
