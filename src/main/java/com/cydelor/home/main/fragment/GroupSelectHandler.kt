/*
 * Callback run when a template group is chosen; it opens the fragment's secondary page for that
 * group.
 */
package com.cydelor.home.main.fragment

import com.cydelor.base.bean.TemplateGroup

internal class GroupSelectHandler(
    private val fragment: AiPhotoTemplatesFragment
) : (TemplateGroup) -> Unit {
    override fun invoke(p1: TemplateGroup) {
        handleGroupSelected(p1)
    }

    fun handleGroupSelected(group: TemplateGroup) {
        fragment.openSecondaryPage(group)
    }
}
