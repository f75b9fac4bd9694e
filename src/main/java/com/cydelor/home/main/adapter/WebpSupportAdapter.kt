package com.cydelor.home.main.adapter

import android.graphics.drawable.Animatable
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateItem

/**
 * Adapter of template covers that may be animated (webp/gif): the rows pause, resume and stop the
 * cover animations of the holders currently attached, as the page pauses, resumes or scrolls them away.
 */
abstract class WebpSupportAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract val logTag: String

    abstract val items: List<TemplateItem>

    private val attached = LinkedHashSet<ThumbnailViewHolder>()

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        if (holder is ThumbnailViewHolder) attached.add(holder)
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        if (holder is ThumbnailViewHolder) attached.remove(holder)
    }

    fun pauseWebp() = attached.forEach { (it.thumbnail.drawable as? Animatable)?.stop() }

    fun resumeWebp() = attached.forEach { (it.thumbnail.drawable as? Animatable)?.start() }

    fun recycleWebp() = attached.forEach { (it.thumbnail.drawable as? Animatable)?.stop() }
}
