/*
 * Builds its filter list once, at construction, from an asset text file, and binds each entry as a
 * thumbnail above a name. selectFilter is the one path that changes the highlighted row. Taps go
 * through it before telling the listener, and because it is public it can also be called from
 * outside.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.edit.R
import com.cydelor.mediabridgelib.bean.Filter

/**
 * The filters of the filter page: "Origin" (no filter, view type 2) first, then each filter that
 * the app ships, listed as <category>/<name> in assets/filter/list.txt, with its thumbnail
 * assets/filter/<category>/<name>.png. A tap
 * selects the filter and tells the listener with its category and the default strength.
 */
class FilterRecyclerAdapter(
    private val context: Context,
    private val listener: OnFilterItemClickListener,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<FilterRecyclerAdapter.Holder>() {

    interface OnFilterItemClickListener {
        fun onFilterItemClick(filter: Filter?, category: String?, defaultIntensity: Float)
    }

    /**
     * The Origin item has no category or thumbnail, so its row shows no image and reports a null
     * category.
     */
    private class Item(val filter: Filter, val category: String?, val thumb: String?)

    /**
     * A missing or unreadable list file leaves only Origin, and lines without a slash are skipped.
     */
    private val items: List<Item> = listOf(Item(Filter(null, "Origin"), null, null)) +
        runCatching { context.assets.open("$ROOT/list.txt").bufferedReader().readLines() }.getOrDefault(emptyList())
            .filter { it.contains('/') }.map {
                // Example: the line warm/sunny gives path filter/warm/sunny, name sunny, category
                // warm and thumbnail filter/warm/sunny.png.
                val path = "$ROOT/${it.trim()}"
                Item(Filter(path, path.substringAfterLast('/')), it.substringBefore('/'), "$path.png")
            }
    private var selected = 0

    /** Marks [filter] (none: Origin) as the selected item and brings it into view. */
    fun selectFilter(filter: Filter?) {
        // A null filter or Origin has a null path and matches index 0; an unknown path gives -1,
        // which also falls back to 0.
        val index = items.indexOfFirst { it.filter.path == filter?.path }.coerceAtLeast(0)
        val last = selected
        selected = index
        // Both the old and the new rows are rebound, so only one stays highlighted.
        notifyItemChanged(last)
        notifyItemChanged(index)
        recyclerView.scrollToPosition(index)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Both view types get the same row from onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 2 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.filter_thumb_size)
        val row = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
        val thumb = ImageView(context).apply { setBackgroundResource(R.drawable.filter_thumb_frame) }
        row.addView(thumb, LinearLayout.LayoutParams(size, size))
        val name = TextView(context).apply { setTextColor(0xFFFFFFFF.toInt()) }
        row.addView(name)
        return Holder(row, thumb, name)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.filter.englishName
        // The thumbnail is decoded from assets on each bind; a failed decode sets a null bitmap,
        // which clears any image a recycled row had.
        holder.thumb.setImageBitmap(item.thumb?.let { runCatching { context.assets.open(it).use(BitmapFactory::decodeStream) }.getOrNull() })
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not taken from position, because rows can move
            // after binding.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            selectFilter(items[at].filter)
            listener.onFilterItemClick(items[at].filter, items[at].category, DEFAULT_INTENSITY)
        }
    }

    class Holder(view: LinearLayout, val thumb: ImageView, val name: TextView) : RecyclerView.ViewHolder(view)

    private companion object {
        const val ROOT = "filter"
        /**
         * This is the strength sent with every tap; the adapter never sends another.
         */
        const val DEFAULT_INTENSITY = 0.75f
    }
}
