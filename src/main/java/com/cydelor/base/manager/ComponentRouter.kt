package com.cydelor.base.manager

import android.app.Activity
import android.os.Bundle
import com.cydelor.base.ArouterHolder
import com.cydelor.base.component.TaskInfo
import com.cydelor.base.util.RouteNavigator

/**
 * Opens the template editor "/edit/combineedit" on a readied template: its item
 * (key_mv_entry_info), the folder its package unpacked into (resource, with compose.json and
 * trigger.json) and the media for its layers (elementList).
 */
class ComponentRouter private constructor() {

    fun startEdit(activity: Activity, taskInfo: TaskInfo?) {
        val item = taskInfo?.templateItem
        item?.ensureLocalPath(activity)
        val extras = Bundle().apply {
            putParcelableArrayList("elementList", taskInfo?.elements ?: ArrayList())
        }
        RouteNavigator.navigate(
            ArouterHolder.getInstance().build("/edit/combineedit")
                .withParcelable("key_mv_entry_info", item)
                .withString("resource", item?.layerPath)
                .with(extras),
            activity
        )
    }

    companion object {
        @JvmField
        val instance = ComponentRouter()
    }
}
