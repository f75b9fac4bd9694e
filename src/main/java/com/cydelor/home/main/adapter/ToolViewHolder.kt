/*
 * Holds a tool row's thumbnail, name and try text views, each found by id once when the holder is
 * created. ToolAdapter sets the thumbnail and name.
 */
package com.cydelor.home.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.home.R

class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumbnail)
    val nameView: TextView = itemView.findViewById(R.id.tv_name)
    private val tryView: TextView = itemView.findViewById(R.id.tv_try)
}
