package com.cydelor.edit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.bean.TemplateItem
import java.io.File

/**
 * The editor's bottom strip: a play icon and the seek bar (0 to 100000000 over the slide), and a
 * row with the template's AE text layers first, then its replaceable layers (their thumbnails, or
 * the element's picture when a layer has none). A photo tap reports where it was on screen, so the
 * layer popup opens there.
 */
class CombineEditorPhotoList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onAeTextClick(index: Int, layer: ILayer?)
        fun onPhotoClick(canEdit: Boolean, index: Int, x: Int, y: Int)
    }

    private val density = resources.displayMetrics.density
    private val playIcon = ImageView(context)
    private val seekBar = SeekBar(context).apply { max = SEEK_MAX }
    private val recycler = RecyclerView(context)
    private var clickListener: OnItemClickListener? = null
    private var interceptor: (() -> Boolean)? = null
    private var elements: List<StaticElement> = emptyList()
    private var layers: List<ILayerImageData> = emptyList()
    private var aeTextLayers: List<ILayer> = emptyList()
    private var bitmaps: Map<String, Bitmap> = emptyMap()
    private var isVideo = false

    /** The slide's length in ms. */
    var totalTime = 0L

    /** The selected photo (index among the layers); -1 for none. */
    var selectedIndex = -1
        set(value) {
            field = value
            recycler.adapter?.notifyDataSetChanged()
        }

    /** The AE text layer that was tapped last. */
    var aeCurrentLayer: ILayer? = null
        private set

    /** The seek bar's place, 0 to 1. */
    var progress: Float
        get() = seekBar.progress.toFloat() / SEEK_MAX
        set(value) {
            seekBar.progress = (value.coerceIn(0f, 1f) * SEEK_MAX).toInt()
        }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#FF1E1C22"))
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        bar.addView(playIcon, LayoutParams(dp(40), dp(40)))
        bar.addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = ItemAdapter()
        addView(recycler, LayoutParams(LayoutParams.MATCH_PARENT, dp(ITEM_DP + 16)))
        setPlaying(false)
    }

    fun initElements(isVideo: Boolean, elements: List<StaticElement>) {
        this.isVideo = isVideo
        this.elements = elements
        recycler.adapter?.notifyDataSetChanged()
    }

    fun initLayers(template: TemplateItem, layers: List<ILayerImageData>, bitmaps: Map<String, Bitmap>, aeTextLayers: List<ILayer>?) {
        this.layers = layers
        this.bitmaps = bitmaps
        this.aeTextLayers = aeTextLayers.orEmpty()
        recycler.adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    /** While [interceptor] answers true, taps on the row are dropped. */
    fun setOnItemClickInterceptListener(interceptor: (() -> Boolean)?) {
        this.interceptor = interceptor
    }

    fun setPlayIconClickListener(listener: () -> Unit) {
        playIcon.setOnClickListener { listener() }
    }

    fun setOnProgressChangedListener(listener: SeekBar.OnSeekBarChangeListener?) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                // Only the user's moves seek; the player's own progress is set through progress.
                if (fromUser) listener?.onProgressChanged(bar, value, true)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                listener?.onStartTrackingTouch(bar)
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                listener?.onStopTrackingTouch(bar)
            }
        })
    }

    fun setSeekbarEnable(enable: Boolean) {
        seekBar.isEnabled = enable
    }

    fun setPlaying(playing: Boolean) {
        playIcon.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    fun clearSelection() {
        selectedIndex = -1
    }

    fun refreshAeText() {
        recycler.adapter?.notifyDataSetChanged()
    }

    /** After the first-entry guide the first photo is marked, as the guide points at it. */
    fun onGuideConfirmed() {
        if (layers.isNotEmpty()) selectedIndex = 0
    }

    fun release() {
        bitmaps = emptyMap()
        layers = emptyList()
        aeTextLayers = emptyList()
        recycler.adapter = null
    }

    private fun dp(value: Int) = (value * density).toInt()

    private fun onItemClick(view: View, position: Int) {
        if (interceptor?.invoke() == true) return
        if (position < aeTextLayers.size) {
            aeCurrentLayer = aeTextLayers[position]
            clickListener?.onAeTextClick(position, aeCurrentLayer)
            return
        }
        val index = position - aeTextLayers.size
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        if (!isVideo) selectedIndex = index
        clickListener?.onPhotoClick(layers[index].canReplace(), index, location[0] + view.width / 2, location[1])
    }

    private inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = aeTextLayers.size + layers.size

        override fun getItemViewType(position: Int) = if (position < aeTextLayers.size) TYPE_TEXT else TYPE_PHOTO

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(dp(ITEM_DP), dp(ITEM_DP)).apply { setMargins(dp(4), dp(8), dp(4), dp(8)) }
                setPadding(dp(2), dp(2), dp(2), dp(2))
            }
            val content: View = if (viewType == TYPE_TEXT) {
                TextView(parent.context).apply {
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    text = "T"
                }
            } else {
                ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            }
            item.addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            return object : RecyclerView.ViewHolder(item) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder.itemView as FrameLayout
            item.setOnClickListener { onItemClick(it, holder.bindingAdapterPosition) }
            val index = position - aeTextLayers.size
            item.setBackgroundColor(if (index >= 0 && index == selectedIndex) Color.WHITE else Color.TRANSPARENT)
            val image = item.getChildAt(0) as? ImageView ?: return
            val bitmap = bitmaps[layers[index].id]
            Glide.with(image).clear(image)
            if (bitmap != null && !bitmap.isRecycled) {
                image.setImageBitmap(bitmap)
            } else {
                val path = elements.getOrNull(index.coerceAtMost(elements.size - 1))?.localImageEffectPath
                if (path.isNullOrEmpty()) image.setImageDrawable(null) else Glide.with(image).load(File(path)).into(image)
            }
        }
    }

    private companion object {
        const val SEEK_MAX = 100000000
        const val ITEM_DP = 56
        const val TYPE_TEXT = 0
        const val TYPE_PHOTO = 1
    }
}
