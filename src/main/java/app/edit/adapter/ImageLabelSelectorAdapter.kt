/*
 * Single-choice list of ImageRatio rows, each showing an icon and the ratio text. selectedIndex
 * starts at 0. Binding derives the icon, the text colouring and the selected states from it. A row
 * click moves the selection through setSelectedIndex, which rebinds the old and new rows, and then
 * hands the item to the listener. The item list is fixed at construction, and null gives an empty
 * list.
 */
package app.edit.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.effect.ImageRatio
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.common.utils.ClickUtils
import com.cydelor.edit.ColorRes
import ui.binding.LabelBinding

class ImageLabelSelectorAdapter(specify: List<ImageRatio>? = null) :
    RecyclerView.Adapter<RatioAltViewHolder>() {

    private val items: List<ImageRatio> = specify ?: arrayListOf()

    private var selectedIndex = 0

    private var onItemSelected: ((ImageRatio) -> Unit)? = null

    /**
     * Reads items at selectedIndex, so it throws on an empty list.
     */
    fun getSelectedItem(): ImageRatio {
        return items[selectedIndex]
    }

    fun getItems(): List<ImageRatio> {
        return items
    }

    override fun onBindViewHolder(holder: RatioAltViewHolder, position: Int) {
        val item = items[position]
        val selected = selectedIndex == position
        // Uses the selected drawable only for the chosen row and only when one is set. Otherwise
        // it falls back to the plain drawable.
        val iconRes = if (selected && item.selectedDrawable != null) {
            item.selectedDrawable!!
        } else {
            item.drawable
        }
        // Clears the recycled holder's previous image before the new resource is set.
        holder.icon.setImageDrawable(null)
        holder.icon.setImageResource(iconRes)
        holder.text.text = item.ratio
        if (selected) {
            GradientTextUtil.setGradientColor(holder.text, ColorRes.selected_text_start, ColorRes.selected_text_end)
        } else {
            // Drops any gradient shader left from when this recycled row was selected, so the
            // plain white colour shows.
            holder.text.paint.shader = null
            holder.text.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
        }

        holder.itemView.isSelected = selected

        // Sets the selected state on the icon and text as well, so their own state-dependent
        // resources can follow it.
        holder.icon.isSelected = selected
        holder.text.isSelected = selected
        holder.itemView.setOnClickListener {
            // If canClick() returns false, the click changes nothing.
            if (ClickUtils.canClick()) {
                setSelectedIndex(position)
                onItemSelected?.invoke(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatioAltViewHolder {
        return RatioAltViewHolder(
            LabelBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    fun setSelectedIndex(value: Int) {
        val oldIndex = selectedIndex
        selectedIndex = value
        // Skips the extra refresh when the index is unchanged. Moving from 2 to 5 rebinds rows 2
        // and 5, while setting 2 again rebinds only row 2.
        if (oldIndex != value) {
            notifyItemChanged(oldIndex)
        }
        notifyItemChanged(value)
    }

    fun setOnItemSelectedListener(onItemSelected: ((ImageRatio) -> Unit)?) {
        this.onItemSelected = onItemSelected
    }
}
