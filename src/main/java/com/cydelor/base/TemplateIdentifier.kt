package com.cydelor.base

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.NameFormatter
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

    /**
     * The English name of the template: from its showName, else from its description (where the
     * tool lists put the JSON map of names); text that is no JSON map is taken as it is.
     */
    @JvmStatic
    fun getName(item: TemplateItem): String? = englishName(item.showName) ?: englishName(item.description)

    /** The title of a group's page: its showName for the device language, else its groupName. */
    @JvmStatic
    fun getTitle(group: TemplateGroup): String? = NameFormatter.format(group.showName, false) ?: group.groupName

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
