package com.cydelor.home.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.isContextDestroyed
import com.cydelor.home.HomeBindingIds

class ToolAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_ITEM = 1
        const val VIEW_TYPE_FOOTER = 2
    }

    /** The tools shown; setting them rebinds the list. */
    var items: List<TemplateItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Read when the tap happens, so a listener set after binding still applies; while it is null,
     * taps do nothing.
     */
    private var clickListener: ((TemplateItem, Int) -> Unit)? = null

    fun setClickListener(listener: ((TemplateItem, Int) -> Unit)?) {
        clickListener = listener
    }

    /**
     * For 2 tools the count is 3, and position 2 is the footer.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int = if (position == items.size) VIEW_TYPE_FOOTER else VIEW_TYPE_ITEM

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is ToolViewHolder) {
            val item = items[i]
            holder.nameView.text = item.displayName()

            // Only loads the image when isContextDestroyed reports the context as still usable.
            holder.itemView.context?.takeIf { !isContextDestroyed(it) }?.let {
                val url = item.coverUrl()
                // Cover images are always loaded over https
                val resolvedUrl = if (url.startsWith("http://")) url.replace("http://", "https://") else url
                Glide.with(it)
                    .load(resolvedUrl)
                    .into(holder.thumbnail)
            }

            holder.itemView.setOnClickListener {
                // i is captured at bind time; the setter's notifyDataSetChanged rebinds rows, so i
                // matches the current list.
                clickListener?.invoke(item, i)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context).inflate(HomeBindingIds.LIST_FOOTER, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(HomeBindingIds.TOOL_ITEM, parent, false)
                ToolViewHolder(view)
            }
        }
    }
}
