package com.cydelor.base.view.banner

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.BannerItem
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.common.utils.Logger
import com.mivii.mvlite.editor.R

/**
 * The home page's banner strip. It asks the content server for the banners when its page is
 * created (the saved banner list stands in when the server fails), shows one banner per page and
 * turns the pages by itself while its page is resumed and the app bar is expanded. The first
 * answer's sale groups go to BannerDataManager's cache for the banner dialog, then the answer goes
 * to the request callback: success when there is a banner to show, else fail. A tap
 * opens the banner's route, or else the detail page of the template it names.
 */
class HomeBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), DefaultLifecycleObserver {

    interface RequestCallback {
        fun onRequestFail()
        fun onRequestSuccess()
    }

    private val banner = Banner(context)
    private val adapter = PageAdapter()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var items: List<BannerItem> = emptyList()
    private var callback: RequestCallback? = null
    private var reported = false
    private var requesting = false
    private var resumed = false
    private var appBarExpanded = true
    private var destroyed = false

    private val turnPage = object : Runnable {
        override fun run() {
            val count = adapter.itemCount
            if (count > 1) {
                val layoutManager = banner.pages.layoutManager as? LinearLayoutManager
                val current = layoutManager?.findFirstVisibleItemPosition() ?: 0
                banner.pages.smoothScrollToPosition((current.coerceAtLeast(0) + 1) % count)
            }
            mainHandler.postDelayed(this, TURN_INTERVAL_MS)
        }
    }

    init {
        addView(banner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        banner.setAdapter(adapter)
        visibility = GONE
    }

    fun setReqCallBack(callback: RequestCallback) {
        this.callback = callback
    }

    /** Pages turn by themselves only while the app bar is fully expanded. */
    fun setAppBarisExpand(expanded: Boolean) {
        appBarExpanded = expanded
        updateAutoTurn()
    }

    /** The templates are loaded: a banner list that could not be had before is asked for again. */
    fun onDataLoaded() {
        if (items.isEmpty()) {
            request()
        }
    }

    /** Asks for the banners again and shows the new list; the callback is not told again. */
    fun refreshBanner() {
        request()
    }

    fun destroy() {
        destroyed = true
        callback = null
        mainHandler.removeCallbacks(turnPage)
        items = emptyList()
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(owner: LifecycleOwner) {
        request()
    }

    override fun onResume(owner: LifecycleOwner) {
        resumed = true
        updateAutoTurn()
    }

    override fun onPause(owner: LifecycleOwner) {
        resumed = false
        updateAutoTurn()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        destroy()
    }

    private fun request() {
        if (destroyed || requesting) {
            return
        }
        requesting = true
        BannerDataManager.requestServerData({ error ->
            Logger.warn(TAG, "banner request failed: $error")
            BannerDataManager.requestLocalData({ mainHandler.post { onResult(null) } }, { list ->
                mainHandler.post { onResult(list) }
            })
        }, { list ->
            mainHandler.post { onResult(list) }
        })
    }

    private fun onResult(list: List<BannerItem>?) {
        requesting = false
        if (destroyed) {
            return
        }
        items = list?.filter { !it.imageUrl.isNullOrEmpty() } ?: emptyList()
        adapter.notifyDataSetChanged()
        visibility = if (items.isEmpty()) GONE else VISIBLE
        updateAutoTurn()
        if (!reported) {
            reported = true
            list?.forEach { item -> item.group?.let { BannerDataManager.cacheHomeBanner(it) } }
            if (items.isNotEmpty()) callback?.onRequestSuccess() else callback?.onRequestFail()
        }
    }

    private fun updateAutoTurn() {
        mainHandler.removeCallbacks(turnPage)
        if (!destroyed && resumed && appBarExpanded && items.size > 1) {
            mainHandler.postDelayed(turnPage, TURN_INTERVAL_MS)
        }
    }

    private fun open(item: BannerItem) {
        val activity = findActivity(context) ?: return
        val route = item.route
        if (!route.isNullOrEmpty()) {
            ArouterHolder.getInstance().build(route).navigate(activity)
            return
        }
        val template = TemplateManager.getLocalTemplates.firstOrNull { it.resId == item.resId }
        if (template == null) {
            Logger.warn(TAG, "banner ${item.id}: template ${item.resId} is not loaded")
            return
        }
        TemplateManager.saveSelection(arrayListOf<TemplateItem>(template), 0)
        ArouterHolder.getInstance().build("/home/detail")
            .withString("key_mv_from", "home_banner")
            .navigate(activity)
    }

    private fun findActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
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
            Glide.with(image).load(item.imageUrl).placeholder(R.drawable.home_template_placeholder).into(image)
            image.setOnClickListener {
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && pos < items.size) open(items[pos])
            }
        }
    }

    companion object {
        private const val TAG = "HomeBannerView"
        private const val TURN_INTERVAL_MS = 3000L
    }
}
