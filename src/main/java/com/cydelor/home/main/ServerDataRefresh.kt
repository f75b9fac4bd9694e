/*
 * Applies freshly fetched template groups to the home pager behind a fade. Invoking it records a
 * refresh timestamp once the main thread is idle and fades the content and pager out over 200 ms.
 * Only in the fade's end action does it filter the groups, submit them and pick the start tab.
 * Both views then fade back in, and a toast can follow. Filtering matches the local refresh,
 * except that groups of type 121 are also dropped.
 */
package com.cydelor.home.main

import android.os.Looper
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.manager.LocalTemplateManager
import com.cydelor.common.utils.SpUtils
import com.cydelor.home.HomeStringRes
import toast.ToastUtil

internal class ServerDataRefresh(
    private val activity: HomeActivity,
    private val groups: MutableList<TemplateGroup>,
    private val showWelcome: Boolean
) : () -> Unit {

    override fun invoke() {
        // Returning false from the idle handler removes it, so the timestamp is written once per
        // invoke; myQueue needs the calling thread to have a Looper.
        Looper.myQueue().addIdleHandler { saveHomeListTimestamp(activity) }
        activity.hideTopButton()
        activity.bindingContainer.contentView.animate().alpha(0f).setDuration(200).start()
        // Rebuilding inside withEndAction keeps the list change hidden while the pager is fully
        // transparent.
        activity.bindingContainer.viewPager.animate().alpha(0f).setDuration(200).withEndAction {
            refreshGroups(groups, activity, showWelcome)
        }.start()
    }

    private fun saveHomeListTimestamp(activity: HomeActivity): Boolean {
        SpUtils.putLong(activity, "SP_KEY_HOME_LIST", System.currentTimeMillis())
        return false
    }

    private fun refreshGroups(
        groups: MutableList<TemplateGroup>,
        activity: HomeActivity,
        showWelcome: Boolean
    ) {
        // Iterating from the end lets groups be removed without disturbing the indices not yet
        // visited.
        for (idx in groups.indices.reversed()) {
            val group = groups[idx]
            group.groupName?.run {
                when (this) {
                    "LocalStore" -> {}
                    "Recent" -> {
                        group.resourceList = LocalTemplateManager.filterDisliked(
                            group.resourceList,
                            2, true
                        )
                    }

                    else -> {
                        // 过滤多余资源
                        val resources = LocalTemplateManager.filterDisliked(
                            group.resourceList, 3, true
                        )
                        group.resourceList = activity.addDiversionItem(resources, this).toMutableList()
                    }
                }
            }
            if (group.resourceList.isNullOrEmpty()) {
                groups.remove(group)
            }
            if (group.groupType == 121) {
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
                // For example, [LocalStore, Recent, …] passes isLocalStore true and isRecent true
                // to getTabOffset, while [Recent, …] passes false and true.
                val isRecent = (groups[0].groupName.equals("Recent")
                        || groups.getOrNull(1)?.groupName == "Recent")
                val initPosition = activity.getTabOffset(isLocalStore, isRecent)
                activity.selectedTabPosition = initPosition
                // Unlike the local refresh, this jump is not posted; it happens while the pager is
                // still transparent, before the fade-in below starts.
                activity.bindingContainer.viewPager.setCurrentItem(initPosition)
            }
        } else {
            activity.reorderTemplateData(groups)
            activity.pagerAdapter?.submitGroups(groups)
        }

        activity.updateTab(groups)
        activity.onFinishSetupData(activity)
        activity.bindingContainer.contentView.animate().alpha(1f).setDuration(200).start()
        activity.bindingContainer.viewPager.animate().alpha(1f).setDuration(200).start()
        // With showWelcome set, the languageChanged string is toasted one second later, and not at
        // all if the activity's handler is null.
        if (showWelcome) {
            activity.mHandler?.postDelayed({ showWelcomeToast(activity) }, 1000)
        }
    }

    private fun showWelcomeToast(activity: HomeActivity) {
        activity.let {
            ToastUtil.show(
                it, it.resources.getString(HomeStringRes.languageChanged)
            )
        }

    }
}
