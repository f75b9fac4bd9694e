/*
 * Lists channels in rows inflated from an item layout, each with an icon and a title, and reports
 * the tapped channel's id through onItemClick. The holder binds each channel: the channel_gif
 * entry loads its icon through Glide at 48 dp square, and all others set the icon directly as a
 * resource.
 */
package com.cydelor.edit.save.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.utils.ViewUtils
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.DensityUtils
import com.cydelor.edit.R

class ChannelAdapter(private val channels: List<Channel>) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

    /**
     * Receives the clicked channel's id, not its position; while it is null, clicks do nothing.
     */
    var onItemClick: ((channel: Int) -> Unit)? = null

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(channels[position])
        ViewUtils.setClickEffect(holder.itemView, 1f)
        holder.itemView.setOnClickListener {
            // The position is captured when the row is bound, so it indexes channels as they stood
            // at that bind.
            dispatchClick(position, it)
        }
    }

    override fun getItemCount() = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChannelViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
    )

    class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumb = itemView.findViewById<ImageView>(R.id.iv_thumb)
        private val titleView = itemView.findViewById<TextView>(R.id.tv_title)

        fun bind(channel: Channel) {
            thumb.id = channel.id
            if (channel.id == R.id.channel_gif) {
                Glide.with(AppContext.getContext()).load(channel.ic)
                    .override(DensityUtils.dpToPx(thumb.context, 48f), DensityUtils.dpToPx(thumb.context, 48f))
                    .into(thumb)
            } else {
                thumb.setImageResource(channel.ic)
            }
            titleView.text = channel.title
        }
    }

    private fun dispatchClick(pos: Int, view: View) {
        onItemClick?.apply {
            invoke(channels[pos].id)
        }
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getChannel(pos: Int): Channel? {
        return channels.getOrNull(pos)
    }
}
