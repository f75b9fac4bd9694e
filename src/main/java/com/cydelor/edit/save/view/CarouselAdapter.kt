/*
 * Shows images from a list of paths as center-cropped, rounded thumbnails in a RecyclerView,
 * loaded through Glide. The first view holder creation measures the parent once and caches the
 * item width, container ratio and corner radius, which later creations and every bind reuse.
 * Tapping a thumbnail smooth-scrolls the parent list so that position ends up centered.
 */
package com.cydelor.edit.save.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cydelor.edit.R
import kotlin.math.roundToInt

class CarouselAdapter(private val images: List<CarouselItem>) : RecyclerView.Adapter<CarouselAdapter.ImageViewHolder>() {

    private var initialized: Boolean = false
    private var itemWidth: Int = 0
    private var containerHeight: Int = 0
    private var containerRatio = 1f
    private var cornerRadius = 0

    private fun scrollParentTo(holder: ImageViewHolder, pos: Int, view: View) {
        val parent = holder.imageView.parent as RecyclerView
        parent.scrollTo(pos)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, pos: Int) {
        val item = images[pos]
        holder.imageView.apply {
            Glide.with(this).load(item.path)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(cornerRadius)))
                .into(this)
        }

        holder.imageView.setOnClickListener {
            scrollParentTo(holder, pos, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        // Runs only on the first call, so all sizes come from the parent as measured then; that
        // parent must already be laid out for its width and height to be meaningful.
        if (!initialized) {
            val context = parent.context
            val padding = context.resources.getDimensionPixelSize(R.dimen.carousel_item_margin) * 4
            itemWidth = parent.width - padding
            containerHeight = parent.height
            containerRatio = itemWidth.toFloat() / containerHeight
            initialized = true
            cornerRadius = context.resources.getDimensionPixelSize(R.dimen.carousel_corner_radius)
        }
        val imageView = ImageView(parent.context)

        // The width keeps the image's ratio inside the container, using the ratio of the list's
        // final item. For example, with a 600 px tall parent, itemWidth 1040 and containerRatio
        // about 1.73, a ratio of 0.5625 gives round(600 × 0.5625) = 338, while a ratio of 2 gives
        // the full 1040.
        val ratio = images.last().aspectRatio
        val width = if (ratio < containerRatio)
            (containerHeight * ratio).roundToInt()
        else itemWidth
        imageView.layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        return ImageViewHolder(imageView)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    class ImageViewHolder(overlayableImageView: ImageView) : RecyclerView.ViewHolder(overlayableImageView) {
        val imageView = overlayableImageView
    }

}
