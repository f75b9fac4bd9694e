package com.melnetor.gallery.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.album.PhotoInfo
import holder.BindableViewHolder

/** The blank row after the grid's last item (ConstraintBoxInfo). */
class ConstraintBoxViewHolder(val view: View, private val height: Int) : RecyclerView.ViewHolder(view), BindableViewHolder {
    override fun onBindViewHolder(photoInfo: PhotoInfo?, position: Int) {
        view.layoutParams = view.layoutParams.apply { this.height = this@ConstraintBoxViewHolder.height }
    }
}
