/*
 * Holds the icon and label views of a LabelBinding row so an adapter can fill them.
 */
package app.edit.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ui.binding.LabelBinding

class RatioAltViewHolder constructor (itemView: LabelBinding) : RecyclerView.ViewHolder(itemView.root) {
    val icon: ImageView = itemView.icon
    val text: TextView = itemView.label
}
