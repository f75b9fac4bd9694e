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
        val groupIndex = AiPhotoTemplatesFragment.getGroupAdapterOf(fragment).getGroupList().indexOfFirst {
            it.groupName == presetGroupName
        }
        Logger.debug(AiPhotoTemplatesFragment.tag, "Preset group name: $presetGroupName, index: $groupIndex")
        // No match gives -1, so nothing scrolls; index 0 is also skipped because the first group
        // is already at the top.
        if (groupIndex > 0) {
            AiPhotoTemplatesFragment.getHandler(fragment).post(ScrollToGroupTask(fragment, groupIndex))
        }
    }
}
