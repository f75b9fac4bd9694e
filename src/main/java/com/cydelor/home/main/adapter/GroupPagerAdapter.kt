package com.cydelor.home.main.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.adapter.TemplateListAdapter
import com.cydelor.base.adapter.TemplateListAdapterVideo
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.TemplateShowTracker

/**
 * The pages of the tab-feed home, one per template group, each a two-column grid of the group's
 * templates. A tap reports (group index, template index, template); each page reports whether its
 * list is scrolled to the top, so the host can show its back-to-top button.
 */
class GroupPagerAdapter(
    private val host: Host,
    private val videoCovers: Boolean,
    private val onItemClick: (Int, Int, TemplateItem) -> Unit,
    private val onScrolledToTop: (Boolean) -> Unit,
) : RecyclerView.Adapter<GroupPagerAdapter.PageHolder>() {

    interface Host {
        fun isHostDestroyed(): Boolean
    }

    class PageHolder(val list: RecyclerView) : RecyclerView.ViewHolder(list)

    private val groups: MutableList<TemplateGroup> = ArrayList()
    private val pages = SparseArray<RecyclerView>()
    private val showTracker = TemplateShowTracker()
    private var currentPosition = -1

    fun getGroupList(): MutableList<TemplateGroup> = groups

    fun submitGroups(list: List<TemplateGroup>) {
        if (list !== groups) {
            groups.clear()
            groups.addAll(list)
        }
        notifyDataSetChanged()
    }

    /** The page whose list is shown now; -1 before the first one. */
    fun getCurrentPosition(): Int = currentPosition

    /** Makes [position] the page shown now and binds its list again. */
    fun renderAdList(position: Int) {
        currentPosition = position
        pages[position]?.adapter?.notifyDataSetChanged()
    }

    /** A page came into view: the host learns whether its list is at the top. */
    fun onPageSelected(position: Int) {
        val list = pages[position] ?: return
        onScrolledToTop(!list.canScrollVertically(-1))
    }

    fun scrollToTop(position: Int) {
        pages[position]?.scrollToPosition(0)
        onScrolledToTop(true)
    }

    fun getRecyclerView(position: Int): RecyclerView? = pages[position]

    /** Logs the templates that the list of [position] shows now. */
    fun checkVisibleItems(position: Int) {
        val list = pages[position] ?: return
        showTracker.setRecyclerView(list)
        showTracker.setData((list.adapter as? TemplateListAdapter)?.getData())
        showTracker.trackVisibleItems()
    }

    fun onResume() {
        TemplateListAdapter.getActivePages().add(HOME_PAGE)
    }

    fun onPause() {
        TemplateListAdapter.getActivePages().remove(HOME_PAGE)
    }

    /** Drops the page lists; the pages are built again from the groups on [reload]. */
    fun release() {
        for (i in 0 until pages.size()) {
            pages.valueAt(i).adapter = null
        }
        pages.clear()
    }

    fun reload() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val list = RecyclerView(parent.context)
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.layoutManager = GridLayoutManager(parent.context, 2)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!host.isHostDestroyed()) {
                    onScrolledToTop(!recyclerView.canScrollVertically(-1))
                }
            }
        })
        return PageHolder(list)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val items: List<TemplateItem> = groups[position].resourceList ?: emptyList()
        val onClick = { index: Int, item: TemplateItem ->
            if (!host.isHostDestroyed()) {
                onItemClick(holder.bindingAdapterPosition, index, item)
            }
        }
        holder.list.adapter = if (videoCovers) TemplateListAdapterVideo(items, onClick) else TemplateListAdapter(items, onClick)
        pages.put(position, holder.list)
    }

    override fun onViewRecycled(holder: PageHolder) {
        val index = pages.indexOfValue(holder.list)
        if (index >= 0) pages.removeAt(index)
    }

    private companion object {
        const val HOME_PAGE = 1
    }
}
