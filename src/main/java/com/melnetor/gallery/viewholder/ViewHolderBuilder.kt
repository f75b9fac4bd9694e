package com.melnetor.gallery.viewholder

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.cydelor.base.album.Property
import com.melnetor.gallery.version2.ILayoutAdapterParam

/** Makes the cell of an extra tile: the page's AlbumItem of that view type builds it. */
object ViewHolderBuilder {
    @Suppress("UNCHECKED_CAST")
    fun <T> builder(property: Property, activity: FragmentActivity, parent: ViewGroup, viewType: Int, param: ILayoutAdapterParam): T {
        val item = property.extraItems.first { it.getViewType() == viewType }
        return item.createViewHolder(activity, parent, viewType, param) as T
    }
}
