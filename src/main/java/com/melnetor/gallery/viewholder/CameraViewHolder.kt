package com.melnetor.gallery.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.album.PhotoInfo
import holder.BindableViewHolder

/** The grid's own camera cell, square at the grid's item size. */
class CameraViewHolder(view: View, private val size: Int) : RecyclerView.ViewHolder(view), BindableViewHolder {
    override fun onBindViewHolder(photoInfo: PhotoInfo?, position: Int) {
        itemView.layoutParams = itemView.layoutParams.apply { height = size }
    }
}
