/*
 * Opens the template editor route for a recommended template, passing the item as a Parcelable
 * extra and navigating through RouteNavigator with the given activity.
 */
package com.cydelor.home.main.fragment

import androidx.fragment.app.FragmentActivity
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.RouteNavigator

internal class RecommendTemplateClickHandler(
    private val activity: FragmentActivity
) : (TemplateItem) -> Unit {
    override fun invoke(p1: TemplateItem) {
        openTemplateEditor(p1)
    }

    fun openTemplateEditor(item: TemplateItem) {
        // TemplateItem must be Parcelable for withParcelable to accept it at compile time.
        RouteNavigator.navigate(ArouterHolder.getInstance().build("/edit/aiphoto_ai_video_hug")
            .withParcelable("key_mv_entry_info", item), activity)
    }
}
