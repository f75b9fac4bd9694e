/*
 * Displays promotion templates in a RecyclerView, each row showing a thumbnail from the template's
 * preview URL plus an optional cover image loaded from a local directory. onBindViewHolder picks
 * the 16:9 or 1:1 image view from the item's videoRatio, loads the thumbnail through
 * loadThumbnail, and sends clicks to the listener. The same showTracker is given the item list in
 * setItems, the RecyclerView in attachRecyclerView, and a signal on every bind. It is asked to
 * track visible items whenever scrolling settles, so attachRecyclerView must run before
 * trackExposureWhenIdle has any effect.
 */
package com.cydelor.home.promotion

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.ImageUrlUtils
import com.cydelor.base.util.TemplateShowTracker
import com.cydelor.base.util.loadImage
import com.cydelor.base.util.startAnimation
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import com.cydelor.home.R
import java.io.File

class TemplateAdapter(private var listener: OnTemplateClickListener) :
    RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder>() {

    /**
     * Besides receiving clicks, the listener decides through isInteractionBlocked whether
     * thumbnails may be loaded at bind time.
     */
    interface OnTemplateClickListener {
        fun onTemplateClick(position: Int, item: TemplateItem)
        fun isInteractionBlocked():Boolean
    }

    /**
     * Folder expected to hold template_front.png; while null or empty, no cover is loaded on bind.
     */
    private var templateDir: String? = null

    private var items: List<TemplateItem> = mutableListOf()

    private var recyclerView: RecyclerView? = null

    private val showTracker = TemplateShowTracker()

    /**
     * A null or empty v2PreviewUrl loads nothing and only resets alpha; while interaction is
     * blocked, nothing is loaded or animated.
     */
    private fun loadThumbnail(position: Int, item: TemplateItem, view: ImageView) {
        // Rows are recycled, so the old request and image are cleared first; otherwise a late
        // earlier load could land in this reused view.
        Glide.with(view).clear(view)
        view.setImageDrawable(null)
        view.alpha = 1f
        item.v2PreviewUrl?.let {
            if (it.isNotEmpty()) {
                var url = ImageUrlUtils.buildThumbUrl(it, DensityUtils.getDensity(view.context))
                if (url.endsWith(".webp")) {
                    if (url.startsWith("http://")) {
                        url = url.replace("http://", "https://")
                    }
                    url = "$url?cp=${view.context.packageName}&platform=1"
                }
                Logger.debug("pic_url", "url: $url")
                // When blocked, the view stays empty because it was cleared above, and no
                // animation starts.
                if (!listener.isInteractionBlocked()){
                    view.loadImage(
                        url,
                        R.drawable.ic_bg_place_holder,
                        template = item, tracker = showTracker)
                    view.startAnimation()
                }
            }
        }
    }

    fun getItems() = items

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        // Reading into a local lets the null check smart-cast the mutable property.
        val dir = templateDir
        if (!dir.isNullOrEmpty()) {
            Glide.with(holder.getCoverImage().context)
                .load(File(dir, "template_front.png"))
                .into(holder.getCoverImage())
        }
        val item = items[position]
        // Only an exact "16:9" selects the wide view; any other ratio, including null, uses the
        // 1:1 view.
        val imageView =
            if (TextUtils.equals("16:9", item.videoRatio)) holder.getImage169() else holder.getImage11()

        loadThumbnail(position, item, imageView)
        holder.itemView.setOnClickListener {
            // The position captured here is the one at bind time.
            listener.onTemplateClick(position, item)
        }
        showTracker.onItemBound()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_promotion_template, parent, false)
        return TemplateViewHolder(view)
    }

    /**
     * Returns when no RecyclerView is attached or while it is scrolling; the post defers tracking
     * until work already queued on the main thread has run.
     */
    fun trackExposureWhenIdle() {
        val rv = recyclerView ?: return
        if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            rv.post(showTracker::trackVisibleItems)
        }
    }

    fun attachRecyclerView(value: RecyclerView?) {
        recyclerView = value
        showTracker.setRecyclerView(value)
        // A listener is added only when the tracker returns a non-null view, and each call adds
        // another one.
        showTracker.getRecyclerView()?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    showTracker.trackVisibleItems()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * Affects only later binds, because no refresh is triggered here.
     */
    fun setTemplateDir(v: String?) {
        templateDir = v
    }

    /**
     * Null keeps the current items, yet the tracker still receives null and every row is rebound.
     */
    fun setItems(value: List<TemplateItem>?) {
        value?.let { items = it }
        showTracker.setData(value)
        notifyDataSetChanged()
    }

    /**
     * Holds the two thumbnail views (16:9 and 1:1) and the cover view from
     * item_promotion_template.
     */
    inner class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val image169: ImageView = view.findViewById(R.id.iv_169)
        private val image11: ImageView = view.findViewById(R.id.iv_11)

        private val imageCover: ImageView = view.findViewById(R.id.iv_cover)

        fun getCoverImage() = imageCover

        fun getImage11() = image11

        fun getImage169() = image169

    }
}
