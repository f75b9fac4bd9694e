/*
 * Forwards a click on a template inside a group to the fragment, which opens that group's detail
 * page.
 */
package com.cydelor.home.main.fragment

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem

internal class GroupItemClickHandler(
    private val fragment: AiPhotoTemplatesFragment
) : (TemplateGroup, TemplateItem, Int) -> Unit {
    override fun invoke(p1: TemplateGroup, p2: TemplateItem, p3: Int) {
        handleGroupItemClick(p1, p2, p3)
    }

    private fun handleGroupItemClick(group: TemplateGroup, item: TemplateItem, position: Int) {
        // Only the group and the position decide what the detail page shows.
        fragment.openDetailPage(group, position)
    }
}
