/*
 * Shows one template group's items in a RecyclerView, inflating every row from the layout given to
 * the constructor and binding it as a TemplateViewHolder. The adapter is the click listener for
 * all rows. onClick maps the tapped view back to an adapter position through the RecyclerView
 * passed to setRecyclerView, so that setter must be called before any click can reach clickBlock.
 * Taps that ClickUtils.canClick(200) rejects, or that have no valid position, are logged and
 * dropped.
 */
package com.cydelor.home.main.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.TemplateItemType
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger

class AiPhotoTemplateAdapter(
    group: TemplateGroup,
    @LayoutRes private val layoutId: Int,
    private var clickBlock: (group: TemplateGroup, item: TemplateItem, index: Int) -> Unit
) : WebpSupportAdapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    override val logTag: String = "AiPhotoTemplateAdapter"

    /**
     * Taken from the group once at construction; a null resourceList gives an empty list.
     */
    override var items: List<TemplateItem> = group.resourceList ?: mutableListOf()

    /**
     * Reassigning this changes the group passed to clickBlock and logged, but items keeps the list
     * read at construction.
     */
    var group = group

    private var recyclerView: RecyclerView? = null

    override fun getItemCount(): Int = items.size

    /**
     * There is a single row type, so onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return TemplateItemType.ITEM_TYPE_1
    }

    fun setRecyclerView(value: RecyclerView?) {
        recyclerView = value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // onCreateViewHolder only builds TemplateViewHolder, so this check passes for every row
        // here.
        if (holder is TemplateViewHolder) {
            val item = items[i]
            holder.bindItem(item, true)
            holder.itemView.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        val viewHolder = TemplateViewHolder(view)
        Logger.debug("homePage", "$logTag onCreateViewHolder group id:${group.id}")
        return viewHolder
    }

    override fun onClick(v: View) {
        if (!ClickUtils.canClick(200)) {
            Log.w(logTag, "Click filtered!")
            return
        }

        val rv = recyclerView ?: let {
            Log.w(logTag, "View illegal!")
            return
        }

        // getChildAdapterPosition returns NO_POSITION when the view is not a child of rv or its
        // position is not yet known.
        val position = rv.getChildAdapterPosition(v)

        if (position != RecyclerView.NO_POSITION) {
            clickBlock(group, items[position], position)
        } else {
            Log.w(logTag, "Layout illegal!")
        }

    }
}
