/*
 * Single-choice list of ImageRatio rows, each with an icon and the ratio text, built from
 * FrameItemBinding. selectedIndex starts at the first row. onBindViewHolder compares it with each
 * position to pick the icon and the gradient or white text. A click updates it via
 * setSelectedIndex and then notifies the listener. Items come from the constructor and never
 * change, and a null list means no rows.
 */
package app.edit.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.effect.ImageRatio
import com.cydelor.base.util.TextGradient
import com.cydelor.common.utils.ClickUtils
import com.cydelor.edit.ColorRes
import ui.binding.FrameItemBinding

class LabelSelectorAdapter(specify: List<ImageRatio>? = null) :
    RecyclerView.Adapter<RatioViewHolder>() {

    private val items: List<ImageRatio> = specify ?: arrayListOf()

    private var selectedIndex = 0

    private var onItemSelected: ((ImageRatio) -> Unit)? = null

    /**
     * Throws when items is empty, because index 0 is read even then.
     */
    fun getSelectedItem(): ImageRatio {
        return items[selectedIndex]
    }

    fun getItems(): List<ImageRatio> {
        return items
    }

    override fun onBindViewHolder(holder: RatioViewHolder, position: Int) {
        val item = items[position]
        val selected = selectedIndex == position
        // A missing selectedDrawable leaves the chosen row with its normal drawable.
        val iconRes = if (selected && item.selectedDrawable != null) {
            item.selectedDrawable!!
        } else {
            item.drawable
        }
        holder.icon.setImageResource(iconRes)
        holder.text.text = item.ratio
        if (selected) {
            TextGradient.apply(holder.text, ColorRes.selected_text_start, ColorRes.selected_text_end)
        } else {
            // A recycled row may still carry the selected gradient, so the shader is cleared
            // before plain white is applied.
            holder.text.paint.shader = null
            holder.text.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
        }

        // Only the row root gets the selected state here. The icon and text are left as they are.
        holder.itemView.isSelected = selected
        holder.itemView.setOnClickListener {
            // When canClick() returns false, the click neither moves the selection nor calls
            // the listener.
            if (ClickUtils.canClick()) {
                // The selection changes before the listener runs, so getSelectedItem inside the
                // callback already returns this item.
                setSelectedIndex(position)
                onItemSelected?.invoke(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatioViewHolder {
        return RatioViewHolder(
            FrameItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    fun setSelectedIndex(value: Int) {
        val oldIndex = selectedIndex
        selectedIndex = value
        // Avoids notifying the same row twice. From 0 to 3 rows 0 and 3 rebind, and re-selecting 3
        // rebinds only 3.
        if (oldIndex != value) {
            notifyItemChanged(oldIndex)
        }
        notifyItemChanged(value)
    }

    fun setOnItemSelectedListener(onItemSelected: ((ImageRatio) -> Unit)?) {
        this.onItemSelected = onItemSelected
    }
}
