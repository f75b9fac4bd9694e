package com.cydelor.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.bean.TemplateItem
import com.cydelor.home.main.adapter.coverUrl
import com.cydelor.home.main.adapter.displayName
import com.mivii.mvlite.editor.R

/**
 * The grid of one template group: each template's cover and name; a tap reports the template and
 * its position.
 */
open class TemplateListAdapter(
    private val data: List<TemplateItem>,
    private val onClick: (Int, TemplateItem) -> Unit,
) : RecyclerView.Adapter<TemplateListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_template_cover)
        val title: TextView = view.findViewById(R.id.tv_template_title)
    }

    fun getData(): List<TemplateItem> = data

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.homeact_item_template, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.title.text = item.displayName()
        Glide.with(holder.itemView).load(coverOf(item)).into(holder.cover)
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onClick(index, data[index])
        }
    }

    /** What the cover shows: the preview image, else the icon. */
    protected open fun coverOf(item: TemplateItem): String? = item.coverUrl().ifEmpty { item.iconUrl }

    companion object {
        /** The pages whose template lists are on screen (1: the tab-feed home). */
        private val activePages: MutableSet<Int> = HashSet()

        @JvmStatic
        fun getActivePages(): MutableSet<Int> = activePages
    }
}
