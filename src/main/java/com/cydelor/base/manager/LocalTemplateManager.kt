package com.cydelor.base.manager

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.AppContext
import java.io.File

/**
 * The home page's view of the templates kept on this device: the groups of the last build, the
 * collected templates (the LocalStore tab), the used ones (the Recent tab) and the cached server
 * list. TemplateManager holds the lists; this filters them for the tabs.
 */
object LocalTemplateManager {
    @Volatile
    private var localStoreChanged = false

    /**
     * [list] without the templates that [flags] name (TemplateManager.FILTER_USED,
     * FILTER_DISLIKED or both), as a new list when [newList]; null counts as empty.
     */
    fun filterDisliked(list: MutableList<TemplateItem>?, flags: Int, newList: Boolean): MutableList<TemplateItem> =
        TemplateManager.filterTemplates(list ?: mutableListOf(), flags, newList)

    fun getRecentIds(): Set<Int> = TemplateManager.usedIds

    fun getAllGroups(): MutableList<TemplateGroup> = TemplateManager.getAllGroups

    /** The server list was saved on this device (TemplateSourceManager's cache file). */
    fun hasLocalCache(): Boolean = File(AppContext.getContext().filesDir, "Cached_Server_List").length() > 0

    /** The collected templates, in the order they were collected. */
    fun getLocalStoreItems(): List<TemplateItem> = TemplateManager.getUsedTemplates

    fun isLocalStoreChanged(): Boolean = localStoreChanged

    fun setLocalStoreChanged(changed: Boolean) {
        localStoreChanged = changed
    }
}
