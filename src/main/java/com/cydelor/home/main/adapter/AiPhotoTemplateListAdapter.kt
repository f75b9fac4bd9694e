/*
 * Lists one template group's items with a footer row after the last item. Item rows use the
 * AI_PHOTO_TEMPLATE_ITEM layout and TemplateViewHolder, and the footer uses LIST_FOOTER and
 * FooterViewHolder. Clicks on item rows go to clickBlock with the group, the item and its
 * position. The position is looked up through the RecyclerView given to setRecyclerView, so
 * without it clicks are ignored. For 3 items, getItemCount is 4 and position 3 is the footer.
 */
package com.cydelor.home.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.ClickUtils
import com.cydelor.home.HomeBindingIds

class AiPhotoTemplateListAdapter(
    private val group: TemplateGroup,
    private var clickBlock: (group: TemplateGroup, item: TemplateItem, index: Int) -> Unit
) : WebpSupportAdapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    companion object {
        const val ITEM_TYPE_1 = 1
        const val ITEM_TYPE_FOOTER = 2
    }

    override val logTag: String = "AiPhotoTemplateListAdapter"

    /**
     * Read once from the group; a null resourceList gives an empty list, leaving only the footer.
     */
    override val items: List<TemplateItem> = group.resourceList ?: mutableListOf()

    private var recyclerView: RecyclerView? = null

    // One extra position for the footer
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int {
        // The footer sits at index items.size, just past the last item.
        return if (position == items.size) {
            ITEM_TYPE_FOOTER
        } else {
            ITEM_TYPE_1
        }
    }

    fun setRecyclerView(value: RecyclerView?) {
        recyclerView = value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The footer holder fails this check, so items[i] is never read at the footer index.
        if (holder is TemplateViewHolder) {
            val item = items[i]
            holder.bindItem(item, true)
            // Only item rows get this listener, so any position that onClick resolves is a valid
            // index into items.
            holder.itemView.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == ITEM_TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(
                HomeBindingIds.LIST_FOOTER, parent, false
            )
            return FooterViewHolder(view)
        }

        val view = LayoutInflater.from(parent.context).inflate(
            HomeBindingIds.AI_PHOTO_TEMPLATE_ITEM, parent, false
        )

        return TemplateViewHolder(view)
    }

    override fun onClick(v: View) {
        // Taps that ClickUtils.canClick(300) rejects are dropped without logging.
        if (!ClickUtils.canClick(300)) {
            return
        }

        val rv = recyclerView ?: return

        val position = rv.getChildAdapterPosition(v)

        if (position != RecyclerView.NO_POSITION) {
            clickBlock(group, items[position], position)
        }
    }
}
