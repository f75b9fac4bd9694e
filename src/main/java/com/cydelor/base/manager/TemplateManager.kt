package com.cydelor.base.manager

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem

/**
 * Holds the template lists of the current session: every loaded group and template, the
 * collected, disliked and used (recent) ids, and the list plus position the detail page opens on.
 * TemplateSourceManager fills the lists when it builds the groups.
 */
object TemplateManager {
    /** Every group of the last build, in list order. */
    val getAllGroups: MutableList<TemplateGroup> = mutableListOf()

    /** Every template of the last build. */
    val getLocalTemplates: MutableList<TemplateItem> = mutableListOf()

    /** Copies of the collected templates (group "LocalStore"). */
    val getUsedTemplates: MutableList<TemplateItem> = mutableListOf()

    val getLocalCollectionIds: LinkedHashSet<Int> = linkedSetOf()
    val dislikeIds: LinkedHashSet<Int> = linkedSetOf()
    val usedIds: LinkedHashSet<Int> = linkedSetOf()

    /** The list the detail page shows and the position it opens at. */
    private var selection: ArrayList<TemplateItem> = arrayListOf()
    private var selectionIndex: Int = 0

    @JvmStatic
    fun saveSelection(list: ArrayList<TemplateItem>, index: Int) {
        selection = list
        selectionIndex = index
    }

    /** The list saved for the detail page. */
    @JvmStatic
    fun getSelectedList(): List<TemplateItem> = selection

    @JvmStatic
    fun getSelectedIndex(): Int = selectionIndex

    /** The first [limit] templates of a list, as a new list; null stays null. */
    fun limitResources(list: MutableList<TemplateItem>?, limit: Int): MutableList<TemplateItem>? =
        list?.take(limit)?.toMutableList()

    /** The key getTemplateList takes for every template of the last build (getLocalTemplates). */
    private const val ALL_TEMPLATES_KEY = "all_templates"

    /** Filter bits of getTemplateList and filterTemplates: templates the user used (they sit in "Recent"), and disliked ones. */
    const val FILTER_USED = 1
    const val FILTER_DISLIKED = 2

    @JvmStatic
    fun getTemplateGroupKey(): String = ALL_TEMPLATES_KEY

    /**
     * The templates under [groupKey] (getTemplateGroupKey() for all of them, else the group of that
     * name) without those that [filter] drops, as a new list.
     */
    @JvmStatic
    fun getTemplateList(groupKey: String, filter: Int): MutableList<TemplateItem> {
        val list = if (groupKey == ALL_TEMPLATES_KEY) getLocalTemplates
        else getAllGroups.lastOrNull { it.groupName == groupKey }?.resourceList ?: mutableListOf()
        return filterTemplates(list, filter, true)
    }

    /**
     * Drops the used (FILTER_USED) and/or disliked (FILTER_DISLIKED) templates of [list]: into a
     * new list when [newList], else from [list] itself, which is returned.
     */
    @JvmStatic
    fun filterTemplates(list: MutableList<TemplateItem>, filter: Int, newList: Boolean): MutableList<TemplateItem> {
        val result = if (newList) list.toMutableList() else list
        result.removeAll {
            (filter and FILTER_USED != 0 && usedIds.contains(it.resId)) ||
                (filter and FILTER_DISLIKED != 0 && dislikeIds.contains(it.resId))
        }
        return result
    }
}
