/*
 * Applies locally loaded template groups to the home pager. It filters each group's resources,
 * drops empty groups and hands the list to the pager adapter. With no pending app-link category or
 * template, the pager opens on an offset computed from the leading groups; otherwise the activity
 * reorders the groups first. Tabs are updated and onFinishSetupData runs last.
 */
package com.cydelor.home.main

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.manager.LocalTemplateManager

internal class LocalDataRefresh(
    private val activity: HomeActivity,
    private val groups: MutableList<TemplateGroup>
) : () -> Unit {
    override fun invoke() {
        activity.hideTopButton()
        // Walking backwards lets a group be removed mid-loop without shifting the indices still to
        // visit.
        for (idx in groups.indices.reversed()) {
            val group = groups[idx]
            // Groups with a null name skip filtering, but they are still dropped below if their
            // list is null or empty.
            group.groupName?.run {
                when (this) {
                    "LocalStore" -> {}
                    "Recent" -> {
                        group.resourceList =
                            LocalTemplateManager.filterDisliked(
                                group.resourceList,
                                2, true
                            )
                    }
                    else -> {
                        // 过滤多余资源
                        val resources = LocalTemplateManager.filterDisliked(
                            group.resourceList,
                            3, true
                        )
                        group.resourceList =
                            activity.addDiversionItem(resources, this).toMutableList()
                    }
                }
            }
            if (group.resourceList.isNullOrEmpty()) {
                groups.remove(group)
            }
        }
        activity.observeDiversion()
        val destTab = activity.appLinkCategory
        val destTemplate = activity.appLinkResId
        if (destTab.isNullOrEmpty() && destTemplate.isNullOrEmpty()) {
            activity.pagerAdapter?.submitGroups(groups)
            if (groups.isNotEmpty()) {
                val isLocalStore =
                    groups[0].groupName.equals("LocalStore")
                // Recent counts whether it is first or second: [LocalStore, Recent, …] gives
                // isLocalStore true and isRecent true, while [Recent, …] gives false and true.
                val isRecent = (groups[0].groupName.equals("Recent")
                        || groups.getOrNull(1)?.groupName == "Recent")
                val initPosition = activity.getTabOffset(isLocalStore, isRecent)
                activity.selectedTabPosition = initPosition
                // Posted so that the jump, made without animation, runs after this method returns
                // and the new groups have been submitted.
                activity.bindingContainer.viewPager.post { scrollPagerTo(activity, initPosition) }
            }
        } else {
            activity.reorderTemplateData(groups)
            activity.pagerAdapter?.submitGroups(groups)
        }

        activity.updateTab(groups)
        activity.onFinishSetupData(activity)
    }

    private fun scrollPagerTo(activity: HomeActivity, destIndex: Int) {
        activity.bindingContainer.viewPager?.setCurrentItem(destIndex, false)
    }
}
