package com.cydelor.home.guide

/**
 * Titles of the style cells. A server group (id != 0) shows its formatted name; a preset (id 0)
 * has only its group name, shown with its words apart ("MagicEffects" -> "Magic Effects").
 */
object PresetStyleTitles {
    fun getTitle(style: StyleBean): String {
        val name = style.showName ?: style.groupName ?: ""
        if (style.id != 0) {
            return name
        }
        return name.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")
    }
}
