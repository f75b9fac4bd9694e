/*
 * Holds the template's layer elements next to one downscaled thumbnail each, in two parallel lists
 * that share indices, plus the index of the current one. loadElements decodes every picture on a
 * worker thread and replaces both lists, the current index and the adapter only on the main
 * thread, so the lists never change while a bound row reads them. A tap on a row moves the current
 * index, redraws the old and new rows and tells the listener. currentElement and the render
 * layout's applyFilter then act on that element. Destroying the lifecycle owner drops the
 * thumbnails but keeps the elements.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.StaticElement
import com.cydelor.edit.R
import kotlin.concurrent.thread

/**
 * The strip of the template's layer pictures on the filter page. One is the current element (the
 * one the filter applies to unless it applies to all); a tap makes another one current.
 */
class MvFilterPhotoLayout(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), LifecycleEventObserver {

    /**
     * Called after the current index has moved, with the newly current position and its element; a
     * tap on the row that is already current does not call it.
     */
    interface OnPhotoItemClickListener {
        fun onPhotoItemSelected(index: Int, element: StaticElement)
    }

    private val elements = ArrayList<StaticElement>()
    private val thumbs = ArrayList<Bitmap?>()
    private var selectedIndex = 0
    private var listener: OnPhotoItemClickListener? = null

    /**
     * Null while the strip is empty, before any load has succeeded, because selectedIndex starts
     * at 0.
     */
    val currentElement: StaticElement? get() = elements.getOrNull(selectedIndex)

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    fun getElement(index: Int): StaticElement? = elements.getOrNull(index)

    fun getElements(): List<StaticElement> = elements

    fun setOnItemClickListener(listener: OnPhotoItemClickListener?) {
        this.listener = listener
    }

    /**
     * Reads the elements' pictures off the main thread, then shows them with [index] current and
     * calls [onLoaded]; when the current element's picture cannot be read it calls [onFailed].
     */
    fun loadElements(list: List<StaticElement>, index: Int, onLoaded: () -> Unit, onFailed: () -> Unit) {
        val main = Handler(Looper.getMainLooper())
        thread(name = "filter-photos") {
            val size = resources.getDimensionPixelSize(R.dimen.filter_thumb_size)
            // One bitmap or null per element, in list order, so thumbs[i] belongs to elements[i];
            // a missing path or an unreadable file gives null and that row shows no picture.
            val loaded = list.map { decodeThumb(it.localImageTargetPath, size) }
            main.post {
                // Only the current element must have a picture; an index outside the list also
                // fails here, and on failure the strip keeps whatever it showed before.
                if (loaded.getOrNull(index) == null) {
                    onFailed()
                    return@post
                }
                elements.clear()
                elements.addAll(list)
                thumbs.clear()
                thumbs.addAll(loaded)
                selectedIndex = index
                // A fresh adapter binds every row against the new lists and index.
                adapter = PhotoAdapter()
                onLoaded()
            }
        }
    }

    /** Hands the elements, with the filters recorded on them, to [done]. */
    fun saveElements(renderLayout: MvTmpRenderLayout, done: (List<StaticElement>) -> Unit) {
        done(ArrayList(elements))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Rows bound after this show no picture, since onBindViewHolder reads thumbs with
        // getOrNull.
        if (event == Lifecycle.Event.ON_DESTROY) thumbs.clear()
    }

    private fun decodeThumb(path: String?, size: Int): Bitmap? {
        if (path.isNullOrEmpty()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        // The bounds pass reads only the size; a non-positive width means the file could not be
        // decoded.
        if (bounds.outWidth <= 0) return null
        var sample = 1
        // Halves until a further halving would drop either side below size: 4000x3000 with size
        // 200 stops at 8 (500x375), because at 16 the height would be 187.
        while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    private inner class PhotoAdapter : Adapter<ViewHolder>() {
        override fun getItemCount(): Int = elements.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val size = parent.resources.getDimensionPixelSize(R.dimen.filter_thumb_size)
            val thumb = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundResource(R.drawable.filter_thumb_frame)
            }
            return object : ViewHolder(thumb) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val thumb = holder.itemView as ImageView
            thumb.setImageBitmap(thumbs.getOrNull(position))
            thumb.isSelected = position == selectedIndex
            thumb.setOnClickListener {
                // The position at click time, not the bound one, which can be stale after the list
                // changed.
                val at = holder.bindingAdapterPosition
                if (at == NO_POSITION || at == selectedIndex) return@setOnClickListener
                val last = selectedIndex
                selectedIndex = at
                // Both rows rebind so the selected look moves from the old row to the new one.
                notifyItemChanged(last)
                notifyItemChanged(at)
                listener?.onPhotoItemSelected(at, elements[at])
            }
        }
    }
}
