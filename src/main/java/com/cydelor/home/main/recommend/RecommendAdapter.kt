/*
 * Binds RecommendItemData entries to RecommendViewHolder rows. Each bind tags the cover with its
 * data, loads the template icon with Glide and shows the shortened name. Video playback lives in
 * the holder, and the adapter only releases players when rows leave the window or when destroy
 * walks every holder the base adapter tracks.
 */
package com.cydelor.home.main.recommend

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.common.utils.Logger
import com.cydelor.home.R
import databinding.ItemRecommendBinding
import app.adapter.BindingRecyclerAdapter

internal class RecommendAdapter(private val context: Context) :
    BindingRecyclerAdapter<RecommendItemData, RecommendViewHolder>() {

    private val tag = "AiPhotoHomeRecommendAdapter"

    fun destroy() {
        // Entries in viewHolders may be null, hence the safe call.
        for ((_, holder) in viewHolders) {
            holder?.release()
        }
    }

    override fun onBindView(
        holder: RecommendViewHolder?,
        itemData: RecommendItemData?,
        position: Int,
        order: Int
    ) {
        itemData ?: return
        holder ?: return
        // Stores the item on the cover view under R.id.tag_item so code holding the view can read
        // it back.
        holder.coverView.setTag(R.id.tag_item, itemData)
        holder.coverView.visibility = View.VISIBLE
        Glide.with(context).load(itemData.getCoverUrl()).into(holder.coverView)
        holder.nameView.text = itemData.getDisplayName()
        Logger.debug(tag, "onBindView. position=$position, holder=$holder")
    }

    override fun onCreateView(parent: ViewGroup?, viewType: Int): RecommendViewHolder {
        val binding = ItemRecommendBinding.inflate(LayoutInflater.from(parent!!.context), parent, false)
        return RecommendViewHolder(binding)
    }

    override fun onViewAttachedToWindow(holder: RecommendViewHolder) {
        super.onViewAttachedToWindow(holder)
        Logger.debug(tag, "onViewAttachedToWindow. holder=$holder")
    }

    override fun onViewDetachedFromWindow(holder: RecommendViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // When the host activity is already destroyed, release is skipped here, but destroy still
        // reaches every tracked holder.
        if (holder.itemView.context is Activity) {
            val activity = holder.itemView.context as Activity
            if (activity.isActivityDestroyed()) return
        }
        holder.release()
        Logger.debug(tag, "onViewDetachedFromWindow. holder=$holder")
    }

}
