/*
 * Handles a tap on a banner item: it reports the click, then opens the detail page of the
 * fragment's pinned group at that item's position.
 */
package com.cydelor.home.main.fragment

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem

internal class BannerItemClickHandler(
    private val fragment: AiPhotoTemplatesFragment
) : (TemplateItem?) -> Unit {
    override fun invoke(p1: TemplateItem?) {
        handleItemClick(p1)
    }

    private fun handleItemClick(item: TemplateItem?) {
        fragment.reportBannerClick(item)
        val pinnedGroup: TemplateGroup? = fragment.pinnedGroup
        // With no pinned group nothing opens, though the click is still reported. A null resource
        // list gives index 0, and an item missing from the list gives indexOf's -1.
        pinnedGroup?.let { group ->
            fragment.openDetailPage(
                group,
                group.resourceList?.indexOf(item) ?: 0)
        }
    }
}
