/*
 * Shows one thumbnail per layer in a RecyclerView and tracks a single selected item.
 * onBindViewHolder fetches each bitmap from staticElement by layer id, and a tap on an item runs
 * onItemClick. onItemClick moves the selection, tells itemClickListener, and shows a border only
 * when adjustUi is true. selectedHolder and selectedPosition are shared between click handling and
 * binding, so a rebound selected item keeps its border. If setDefaultIndex is called before that
 * item attaches, onViewAttachedToWindow simulates one tap on it after the item is first laid out.
 */
package com.cydelor.edit.adjust

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.Logger
import com.cydelor.edit.IdRes
import com.cydelor.edit.LayoutRes
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IStaticEditComponent

internal class LayerDataAdapter(
    datas: List<ILayerImageData>,
    private var staticElement: IStaticEditComponent,
    private val adjustUi: Boolean
) : RecyclerView.Adapter<LayerDataAdapter.LayerViewHolder>() {

    class LayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(IdRes.iv_layer)
        val border: View = itemView.findViewById(IdRes.view_layer_border)
    }

    private var selectedHolder: LayerViewHolder? = null

    /**
     * NO_POSITION means nothing is selected yet, so no bound item shows a border.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * The cast makes no copy, so the adapter reads the caller's list instance directly.
     */
    private var layerDatas: MutableList<ILayerImageData> = datas as MutableList<ILayerImageData>

    var itemClickListener: OnImageClickListener? = null

    /**
     * -1 means no default tap is pending; it is reset after one use so the tap happens only once.
     */
    private var defaultIndex = -1

    companion object

    private fun onItemClick(
        holder: LayerViewHolder,
        position: Int,
        layerData: ILayerImageData,
        view: View
    ) {
        // Hides the border of the previous selection first; the safe call covers the first tap,
        // when nothing is selected.
        selectedHolder?.border?.visibility = View.GONE
        selectedHolder = holder
        selectedPosition = position
        // The listener is told before the new border is shown, and the border appears only in
        // adjustUi mode.
        itemClickListener?.onImageClick(position, layerData)
        if (adjustUi) {
            selectedHolder!!.border.visibility = View.VISIBLE
        }
    }

    /**
     * Posting delays the tap to a later pass of the main loop, after the current draw has started.
     */
    private fun LayerViewHolder.postPerformClick() {
        itemView.post { performClick() }
    }

    private fun LayerViewHolder.performClick() {
        itemView.performClick()
    }

    override fun onBindViewHolder(holder: LayerViewHolder, position: Int) {
        val layerData = layerDatas[position]
        holder.imageView.setImageBitmap(staticElement.getLayerBitmap(layerData.id, 0, 0))
        Logger.debug("LayerDataAdapter", "dev::Adjust. Bind holder!")
        // Rebinding the selected position points selectedHolder at this holder, so the next tap
        // hides the right border.
        if (position == selectedPosition) {
            selectedHolder = holder
        }
        holder.border.visibility =
            if (adjustUi && position == selectedPosition) View.VISIBLE else View.GONE
        // The lambda captures the position and data from this bind; a later rebind replaces the
        // listener.
        holder.itemView.setOnClickListener {
            onItemClick(holder, position, layerData, it)
        }
    }

    override fun getItemCount(): Int {
        return layerDatas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(LayoutRes.item_layer_data, parent, false)
        return LayerViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: LayerViewHolder) {
        // Clearing defaultIndex before the tap keeps a later detach and reattach from tapping
        // again; doOnPreDraw waits until the view is laid out.
        if (holder.adapterPosition == defaultIndex) {
            defaultIndex = -1
            Logger.debug("LayerDataAdapter", "dev::Adjust. perform click!")
            holder.itemView.doOnPreDraw { holder.postPerformClick() }
        }
    }

    /**
     * Only takes effect if that item attaches later; an item already on screen is not tapped until
     * it reattaches.
     */
    fun setDefaultIndex(index: Int) {
        defaultIndex = index
        Logger.debug("LayerDataAdapter", "dev::Adjust. default index=${index}, value=$index")
    }
}
