/*
 * Feeds a vertical list in which each template group becomes a row that holds its own horizontal
 * list of templates, followed by a single trailing footer. Groups with animated covers get their
 * own view type, item layout and recycled-view pool, so their inner views are only reused among
 * animated rows. The adapter keeps the RecyclerView it is attached to, which lets onPause,
 * onResume and recycleWebp reach the inner AiPhotoTemplateAdapter of each visible row. Rows that
 * scroll in and out also resume or recycle webp playback on their own.
 */
package com.cydelor.home.main.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.home.HomeBindingIds
import com.cydelor.home.HomeDimens

private typealias OnGroupClick = (TemplateGroup) -> Unit
private typealias OnTemplateClick = (TemplateGroup, TemplateItem, Int) -> Unit

internal class AiPhotoGroupAdapter(
    private val templateClick: OnTemplateClick,
    private val groupClick: OnGroupClick,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "AiPhotoGroupAdapter"

        /**
         * Read once from the application resources, the first time the companion object is used.
         */
        private val itemSpacing = AppContext.get().resources.getDimensionPixelOffset(HomeDimens.itemSpacing)
        private val itemSpacingEdge = AppContext.get().resources.getDimensionPixelOffset(HomeDimens.itemSpacingEdge)

        /**
         * Builds the item offsets for a row's inner horizontal list. The first item gets
         * itemSpacing on its leading side, later items get itemSpacingEdge there, and only the
         * last item gets itemSpacing on its trailing side. For example, in LTR a middle item ends
         * up with left = itemSpacingEdge and right = 0.
         */
        private fun RecyclerView.decoration() =
            createEdgeOffsetDecoration { outRect: Rect, isFirst: Boolean, isLast: Boolean ->
                val isRtl = LayoutUtil.isRtl(context)
                // In RTL the leading side is on the right, so the left and right offsets trade
                // places.
                if (isRtl) {
                    outRect.right = if (isFirst) itemSpacing else itemSpacingEdge
                    outRect.left = if (isLast) itemSpacing else 0
                } else {
                    outRect.left = if (isFirst) itemSpacing else itemSpacingEdge
                    outRect.right = if (isLast) itemSpacing else 0
                }
            }
    }

    /**
     * Set only while the adapter is attached. While it is null, forEachTemplateHolder does
     * nothing.
     */
    private var recyclerView: RecyclerView? = null

    // Pool shared by the template rows
    private val templatePool = RecyclerView.RecycledViewPool()

    // Pool shared by the animated template rows
    private val groupPool = RecyclerView.RecycledViewPool()

    private var groups: List<TemplateGroup> = ArrayList()

    /**
     * Visits only the row holders currently laid out as children, not those held in pools or
     * caches. The position passed on can be RecyclerView.NO_POSITION for a child that is being
     * removed.
     */
    private fun forEachTemplateHolder(block: (TemplatesViewHolder, Int) -> Unit) {
        recyclerView?.let {
            for (child in it.children) {
                val holder = it.getChildViewHolder(child)
                val position = holder.bindingAdapterPosition
                val h = holder as? TemplatesViewHolder
                if (h != null) {
                    block(h, position)
                }
            }
        }
    }

    fun getGroups() = groups

    // The extra item is the footer
    override fun getItemCount() = groups.size + 1

    // 1: template row, 2: footer, 3: animated template row
    override fun getItemViewType(position: Int): Int {
        // The footer sits at index groups.size. For example, with 3 groups, positions 0 to 2 are
        // rows and position 3 is the footer.
        if (position == groups.size) {
            return 2
        }
        val group = groups.getOrNull(position)
        // 动效封面判断
        val isAnimated = group?.let { isAnimatedCover(group) } ?: false
        if (isAnimated) {
            return 3
        }
        return 1
    }

    fun onPause() = forEachTemplateHolder { holder, _ ->
        (holder.getTemplatesRecyclerView().adapter as? AiPhotoTemplateAdapter)?.pauseWebp()
    }

    fun onResume() = forEachTemplateHolder { holder, _ ->
        (holder.getTemplatesRecyclerView().adapter as? AiPhotoTemplateAdapter)?.resumeWebp()
    }

    fun recycleWebp() = forEachTemplateHolder { holder, _ ->
        (holder.getTemplatesRecyclerView().adapter as? AiPhotoTemplateAdapter)?.recycleWebp()
    }

    fun setGroups(value: List<TemplateGroup>) {
        groups = value
        // Rebinds every row and the footer without any diffing, so any change to the list replaces
        // everything.
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // SmallTemplateViewHolder is checked first. Footer holders match neither branch and are
        // never bound.
        when (holder) {
            is SmallTemplateViewHolder -> {
                val group = groups[index]
                // Animated rows share groupPool and use the animated item layout.
                holder.bind(
                    HomeBindingIds.animatedTemplateItem,
                    group,
                    groupClick,
                    templateClick,
                    groupPool,
                    holder.getTemplatesRecyclerView().decoration()
                )
            }

            is TemplatesViewHolder -> {
                val group = groups[index]
                // Plain rows share templatePool. A new decoration is built on every bind.
                holder.bind(
                    HomeBindingIds.templateItem,
                    group,
                    groupClick,
                    templateClick,
                    templatePool,
                    holder.getTemplatesRecyclerView().decoration()
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == 2) {
            val view = LayoutInflater.from(parent.context).inflate(HomeBindingIds.groupListFooter, parent, false)
            return FooterViewHolder(view)
        } else {
            if (viewType == 3) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(HomeBindingIds.animatedTemplatesGroup, parent, false)
                return SmallTemplateViewHolder(view)
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(HomeBindingIds.templatesGroup, parent, false)
            return TemplatesViewHolder(view)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Restarts webp playback in a row's inner list as the row comes on screen.
        if (holder is TemplatesViewHolder) {
            (holder.getTemplatesRecyclerView().adapter as? AiPhotoTemplateAdapter)?.resumeWebp()
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Releases webp resources when a row leaves the window, matching the resume done on
        // attach.
        if (holder is TemplatesViewHolder) {
            (holder.getTemplatesRecyclerView().adapter as? AiPhotoTemplateAdapter)?.recycleWebp()
        }
        super.onViewDetachedFromWindow(holder)
    }
}

/** A group whose covers are animated images (webp or gif) gets the animated row type. */
private fun isAnimatedCover(group: TemplateGroup): Boolean =
    group.resourceList?.any { item ->
        val url = item.v2PreviewUrl?.substringBefore('?')?.lowercase() ?: ""
        url.endsWith(".webp") || url.endsWith(".gif")
    } ?: false
