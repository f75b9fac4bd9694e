/*
 * Base holder for rows that expose one ImageView as their thumbnail, supplied by subclasses.
 */
package com.cydelor.home.main.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

abstract class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract val thumbnail: ImageView
}
