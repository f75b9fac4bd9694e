/*
 * Holds the views of one template row: id, cover thumbnail, name and mark. Each is looked up by id
 * once, when the holder is created, and bindItem fills them. The cover view backs the thumbnail
 * required by ThumbnailViewHolder. The mark and name views are exposed for callers.
 */
package com.cydelor.home.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cydelor.base.bean.TemplateItem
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

    /** Shows the item's cover and, with [showName], its name; the mark shows on templates that are not free. */
    fun bindItem(item: TemplateItem, showName: Boolean) {
        // The item's resId is shown as text in the id view.
        tvTemplateId.text = item.resId.toString()
        // With showName false, the name is cleared as well as hidden, so a reused row keeps no
        // earlier name.
        tvTemplateName.text = if (showName) item.displayName() else ""
        tvTemplateName.visibility = if (showName) View.VISIBLE else View.GONE
        ivMark.visibility = if (item.isFree) View.GONE else View.VISIBLE
        // Glide shows the placeholder until the cover loads, and centerCrop fills the thumbnail
        // bounds.
        Glide.with(itemView)
            .load(item.coverUrl())
            .placeholder(R.drawable.home_template_placeholder)
            .centerCrop()
            .into(ivTemplateThumbnail)
    }
}
