/*
 * Drives a Banner view with a private adapter of full-size image pages. bindGroup replaces the
 * adapter's list and rebinds every page. Each bind loads the page image through Glide, tied to the
 * fragment, and sets a click that looks the template up by the holder's position at tap time. The
 * handler may be set at any point; until then, taps do nothing.
 */
package com.cydelor.home.main.view

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.view.banner.Banner
import com.mivii.mvlite.editor.R

/**
 * The home banner: shows the templates of the banner group, one image per page (bannerUrl, else
 * the cover); a tap hands the template to the click handler.
 */
class AiPhotoHomeBanner(private val banner: Banner, private val fragment: Fragment) {

    private var clickHandler: ((TemplateItem?) -> Unit)? = null
    private val adapter = PageAdapter()

    init {
        // The adapter is attached at construction, so the banner has it before any bindGroup.
        banner.setAdapter(adapter)
    }

    fun setItemClickHandler(handler: (TemplateItem?) -> Unit) {
        clickHandler = handler
    }

    fun bindGroup(group: TemplateGroup) {
        // A null resourceList leaves the banner with no pages.
        adapter.items = group.resourceList?.toList() ?: emptyList()
        adapter.notifyDataSetChanged()
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<TemplateItem> = emptyList()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val image = holder.itemView as ImageView
            image.contentDescription = item.showName
            // Glide needs the fragment attached. When it is detached the load is skipped, and the
            // recycled view keeps its previous image.
            if (fragment.context != null) {
                Glide.with(fragment)
                    .load(item.bannerUrl ?: item.v2PreviewUrl)
                    .placeholder(R.drawable.home_template_placeholder)
                    .into(image)
            }
            image.setOnClickListener {
                // Position is read at tap time, so it stays right after moves, and it is
                // NO_POSITION while the page is being removed.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) clickHandler?.invoke(items[pos])
            }
        }
    }
}
