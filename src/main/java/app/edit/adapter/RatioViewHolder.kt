/*
 * Holds the frame item icon and name views of a FrameItemBinding row so an adapter can fill them.
 */
package app.edit.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ui.binding.FrameItemBinding

class RatioViewHolder constructor (itemView: FrameItemBinding) : RecyclerView.ViewHolder(itemView.root) {
    val icon: ImageView = itemView.ivFrameItem
    val text: TextView = itemView.tvFrameItemName
}
