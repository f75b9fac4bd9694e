package com.cydelor.home.main.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.NameFormatter
import com.mivii.mvlite.editor.R

/**
 * A row of the home list: the group's name (tap opens the whole group) over a horizontal list of
 * its templates (tap opens that template).
 */
open class TemplatesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val nameView: TextView = itemView.findViewById(R.id.tv_group_name)
    private val titleView: View = itemView.findViewById(R.id.ll_group_title)
    private val templatesView: RecyclerView = itemView.findViewById(R.id.rv_group_templates)

    init {
        templatesView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
    }

    fun getTemplatesRecyclerView(): RecyclerView = templatesView

    /** Binds [group] with items inflated from [itemLayout]; the row's decoration is replaced by [decoration]. */
    fun bind(
        itemLayout: Int,
        group: TemplateGroup,
        groupClick: (TemplateGroup) -> Unit,
        templateClick: (TemplateGroup, TemplateItem, Int) -> Unit,
        pool: RecyclerView.RecycledViewPool,
        decoration: RecyclerView.ItemDecoration,
    ) {
        nameView.text = NameFormatter.format(group.showName, false) ?: group.groupName
        titleView.setOnClickListener { groupClick(group) }
        templatesView.setRecycledViewPool(pool)
        while (templatesView.itemDecorationCount > 0) templatesView.removeItemDecorationAt(0)
        templatesView.addItemDecoration(decoration)
        val adapter = AiPhotoTemplateAdapter(group, itemLayout, templateClick)
        adapter.setRecyclerView(templatesView)
        templatesView.adapter = adapter
    }
}
