/*
 * Maps the item_recommend binding's texture view, cover image and name text onto the slots used by
 * RecommendVideoHolder and RecommendAdapter.
 */
package com.cydelor.home.main.recommend

import android.view.TextureView
import android.widget.ImageView
import android.widget.TextView
import databinding.ItemRecommendBinding

internal class RecommendViewHolder(binding: ItemRecommendBinding): RecommendVideoHolder(binding.root) {

    override val tag = "AiPhotoRecommendHolder"
    override val textureView: TextureView = binding.textureView
    override val coverView: ImageView = binding.ivCover
    val nameView: TextView = binding.tvTemplateName
}
