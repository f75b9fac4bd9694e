/*
 * Scrolls the template list to a preset group by name. It finds the group's index among the
 * adapter's groups, logs it, and posts a scroll task to the fragment's handler.
 */
package com.cydelor.home.main.fragment

import android.view.View
import com.cydelor.common.utils.Logger

class PresetGroupScrollTask(
    private val view: View,
    private val fragment: AiPhotoTemplatesFragment,
    private val presetGroupName: String?
) : Runnable {
    override fun run() {
        // 根据预设模板组的groupName查找对应模板组的索引`groupIndex`
        val groupIndex = fragment.groupAdapter.getGroups().indexOfFirst {
            // A null presetGroupName matches only a group whose name is also null.
            it.groupName == presetGroupName
        }
        Logger.debug(AiPhotoTemplatesFragment.TAG, "Preset group name: $presetGroupName, index: $groupIndex")
        // Only indices above 0 cause a scroll: -1 means no name matched, and 0 is the first group.
        if (groupIndex > 0) {
            fragment.handler.post(ScrollToGroupTask(fragment, groupIndex))
        }
    }
}
