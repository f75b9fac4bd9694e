/*
 * Shows a list of items in a RecyclerView as a loop. When there is more than one item, the item
 * count is padded by loopFactor, and each adapter position is mapped back to a data index through
 * PositionUtil.loopPosition. Binding stores the item and its mapped index as view tags, which the
 * click listener set at creation reads back, and then hands the holder to the subclass's
 * onBindView. Attached holders are tracked by adapter position in viewHolders and removed on
 * window detach or when the adapter leaves its RecyclerView.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binder.ItemBinder
import app.listener.ItemClickListener
import app.util.LogUtil
import app.util.PositionUtil
import com.cydelor.base.TagKeys

abstract class BindingRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(), ItemBinder<T, VH> {

    private var items: List<T>? = mutableListOf()
    private var itemClickListener: ItemClickListener<T>? = null
    val viewHolders = HashMap<Any, VH>()

    private var currentHolder: VH? = null

    private var loopFactor = 2

    fun setItems(items: List<T>?) {
        // A null list becomes an empty one, so dataSize reads 0 and no padding is added.
        this.items = items ?: mutableListOf()
        notifyDataSetChanged()
    }

    fun setLoopFactor(factor: Int) {
        loopFactor = factor
    }

    /**
     * Two items with loopFactor 2 give a count of 4, while a single item or an empty list is left
     * unpadded.
     */
    override fun getItemCount(): Int = if (dataSize > 1) dataSize + loopFactor else dataSize

    fun getItem(position: Int): T = items!![position]

    val dataSize: Int get() = items?.size ?: 0

    fun getItems(): List<T>? = items

    /**
     * onBindViewHolder reads items only through this mapping, so every position it sees beyond
     * dataSize must map back into range.
     */
    fun getRealPosition(position: Int): Int = PositionUtil.loopPosition(loopFactor == 2, position, dataSize)

    fun clearViewHolders() {
        LogUtil.log("removeAllList mViewHolders clear")
        viewHolders.clear()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        currentHolder = holder
        val index = getRealPosition(position)
        val item = items!![index]
        // The tags let the click listener set in onCreateViewHolder find the current item and
        // index after the holder is rebound.
        holder.itemView.setTag(TagKeys.itemData, item)
        holder.itemView.setTag(TagKeys.itemPosition, index)
        onBindView(holder, items!![index], index, dataSize)
        if (itemClickListener != null) {
            // When a listener is set, this replaces the creation-time click listener with one that
            // captures this item and index.
            holder.itemView.setOnClickListener {
                itemClickListener!!.onItemClick(item, index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = onCreateView(parent, viewType)
        holder.itemView.setOnClickListener {
            itemClickListener?.let {
                val item = holder.itemView.getTag(TagKeys.itemData) as T
                val index = holder.itemView.getTag(TagKeys.itemPosition) as Int
                it.onItemClick(item, index)
            }
        }
        return holder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        LogUtil.log(" onDetachedFromRecyclerView mViewHolders clear")
        viewHolders.clear()
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        // A later holder attached at the same position overwrites the earlier entry.
        viewHolders[position] = holder
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        // Removal matches by identity over the values because the holder's position may have
        // changed since it was stored.
        viewHolders.values.removeAll { it === holder }
    }

    fun setItemClickListener(itemClickListener: ItemClickListener<T>?) {
        this.itemClickListener = itemClickListener
    }
}
