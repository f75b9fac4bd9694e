/*
 * Shows filters as a horizontal strip on a RecyclerView backed by a FilterRecyclerAdapter. It acts
 * as the adapter's click listener and relays each click to a single listener set by the host. Item
 * spacing comes from a decoration, and selection is handed to the adapter. As a lifecycle
 * observer, it rebinds every item on each resume.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.edit.CenterLayoutManager
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.edit.DimenRes
import com.cydelor.mediabridgelib.bean.Filter

class MvFilterListView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(mContext, attrs, defStyleAttr),
    FilterRecyclerAdapter.OnFilterItemClickListener,
    LifecycleEventObserver {
    private val appContext: Context

    init {
        appContext = mContext
        initView()
    }

    private var itemClickListener: FilterRecyclerAdapter.OnFilterItemClickListener? = null

    /**
     * Uses a center layout manager set to horizontal, and passes this view to the adapter as its
     * click listener.
     */
    private fun initView() {
        val layoutManager: LinearLayoutManager = CenterLayoutManager(appContext)
        layoutManager.orientation = HORIZONTAL
        this.layoutManager = layoutManager
        adapter = FilterRecyclerAdapter(context, this, this)
        val itemSpacing = context.resources.getDimension(DimenRes.item_spacing).toInt()
        val edgeSpacing = context.resources.getDimension(DimenRes.edge_spacing).toInt()
        // In RTL a type-2 item keeps itemSpacing on the left and adds edgeSpacing on the right; in
        // LTR, edgeSpacing replaces the left offset.
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: State
            ) {
                val position = parent.getChildLayoutPosition(view)
                val type = adapter?.getItemViewType(position)
                outRect.left = itemSpacing
                // Items of view type 2 get the edge spacing on the layout-direction side
                if (type == 2) {
                    if (DeviceUtils.isRtl(context)) {
                        outRect.right = edgeSpacing
                    } else {
                        outRect.left = edgeSpacing
                    }
                }
            }
        })
    }

    /**
     * Forwards the click to the host, and drops it when no listener is set or after it was cleared
     * with null.
     */
    override fun onFilterItemClick(filter: Filter?, tag: String?, intensity: Float) {
        itemClickListener?.onFilterItemClick(filter, tag, intensity)
    }

    fun refreshItems() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Only ON_RESUME is handled, causing a full data-set refresh; other events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                refreshItems()
            }

            else -> {
            }
        }
    }

    fun setOnFilterItemClick(listener: FilterRecyclerAdapter.OnFilterItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * The cast holds because initView always installs a FilterRecyclerAdapter, which then marks
     * the given filter as selected.
     */
    fun setSelectFilter(filter: Filter?) {
        (adapter as FilterRecyclerAdapter).selectFilter(filter)
    }
}
