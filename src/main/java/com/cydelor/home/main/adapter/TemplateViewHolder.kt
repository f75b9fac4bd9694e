package com.cydelor.home.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cydelor.home.R

class TemplateViewHolder(itemView: View) : ThumbnailViewHolder(itemView) {

    private val tvTemplateId: TextView = itemView.findViewById(R.id.tv_template_id)
    private val ivTemplateThumbnail: ImageView = itemView.findViewById(R.id.iv_template_thumbnail)
    private val tvTemplateName: TextView = itemView.findViewById(R.id.tv_template_name)
    private val ivMark: ImageView = itemView.findViewById(R.id.iv_mark)

    override val thumbnail: ImageView
        get() = ivTemplateThumbnail

    val markView: ImageView
        get() = ivMark

    val nameView: TextView
        get() = tvTemplateName
}
