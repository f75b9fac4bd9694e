package com.melnetor.gallery.viewholder

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.album.PhotoInfo
import holder.BindableViewHolder

/** A date header cell: the day its items were added. */
class DateViewHolder(view: View) : RecyclerView.ViewHolder(view), BindableViewHolder {
    override fun onBindViewHolder(photoInfo: PhotoInfo?, position: Int) {
        (itemView as? TextView)?.text = photoInfo?.let { DateFormat.getMediumDateFormat(itemView.context).format(it.date_added * 1000) }
    }
}
