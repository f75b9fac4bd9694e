package com.cydelor.home.main

import com.cydelor.common.utils.TemplateNameFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun HomeActivity.distinctNewTab(onDone: () -> Unit) {
    coroutineScope {
        val readPreTagJob = async(Dispatchers.IO) {
            val list = readGroupNewList()
            list
        }
        // Saved flags are read first because the diff indexes into them; onDone runs only after
        // both steps finish.
        val preTags = readPreTagJob.await()

        val calcDiffJob = async(Dispatchers.IO) {
            calcDiff(preTags)
        }
        calcDiffJob.await()
    }
    onDone()
}

fun HomeActivity.calcDiff(list: List<Boolean>) {
    groups.forEach { group ->
        var found = false
        val groupName = TemplateNameFormatter.format(group.showName, false)
        // Counts cached groups before the match, so a saved flag is looked up by cached position:
        // a match at localGroups[1] reads list[1].
        var oldTagIndex = 0
        var flag = false
        if (groupName != null) {
            run outerLoop@{
                localGroups.forEach { resource ->
                    val serverGroupName = TemplateNameFormatter.format(resource.showName, false)
                    if (serverGroupName != null && serverGroupName == groupName) {
                        found = true
                        // A server item whose resId is absent from the cached group marks the
                        // group new.
                        group.resourceList?.forEach { item ->
                            //has new
                            if (resource.resourceList?.find { it.resId == item.resId } == null) {
                                flag = true
                                return@forEach
                            }
                        }
                        // With no new item, reuse the saved flag if the index is in range.
                        if (!flag && oldTagIndex < list.size) {
                            flag = list[oldTagIndex]
                        }
                        return@outerLoop
                    }
                    oldTagIndex++
                }
            }
        }

        // Groups with a null name or no server match are always marked new.
        groupNewList.add(if (found) flag else true)
    }
    saveNewTab()
}
