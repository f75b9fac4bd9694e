package com.cydelor.base.view.aiface

import android.app.Activity
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.RouteNavigator

/**
 * Opens the pages of the AI face job: its wait page, the preview of the photos it got, and the
 * preview of the video it saved.
 */
object AiFaceNavigator {

    fun openProgress(activity: Activity) {
        RouteNavigator.navigate(ArouterHolder.getInstance().build("/gallery/facecombinetask"), activity)
    }

    fun toAiFaceEdit(activity: Activity, imagePaths: List<String>, template: TemplateItem, from: String) {
        RouteNavigator.navigate(
            ArouterHolder.getInstance().build("/gallery/fusionpreview")
                .withStringArrayList("intent_photo_path", ArrayList(imagePaths))
                .withParcelable("key_mv_entry_info", template)
                .withString("face_fusion_from", from),
            activity
        )
    }

    fun toAiFaceResult(activity: Activity, savedPath: String, from: String, template: TemplateItem) {
        RouteNavigator.navigate(
            ArouterHolder.getInstance().build("/gallery/fusionpreview")
                .withString("fusion_resource_path", savedPath)
                .withParcelable("key_mv_entry_info", template)
                .withString("face_fusion_from", from),
            activity
        )
    }
}
