package com.cydelor.home.main.recommend

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.bean.TemplateItem
import com.cydelor.home.main.fragment.RecommendTemplateClickHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The daily recommend dialog of home: one page per recommended template (RecommendAdapter: its
 * cover, its text, its preview video playing while the page is in view). A tap calls the click
 * listener and opens the template through RecommendTemplateClickHandler.
 */
class TemplatesRecommendDialog(private val activity: Activity) : Dialog(activity) {

    private var items: List<RecommendItemData> = emptyList()
    private var onTemplateClick: ((TemplateItem) -> Unit)? = null
    private val adapter = RecommendAdapter(activity)

    fun setRecommendData(list: List<RecommendItemData>) {
        items = list
    }

    fun setOnTemplateClick(listener: (TemplateItem) -> Unit) {
        onTemplateClick = listener
    }

    override fun show() {
        adapter.setLoopFactor(0)
        adapter.setItems(items.filter { it.template != null })
        adapter.setItemClickListener { entry, _ ->
            val template = entry.template ?: return@setItemClickListener
            onTemplateClick?.invoke(template)
            (activity as? FragmentActivity)?.let { RecommendTemplateClickHandler(it).invoke(template) }
            dismiss()
        }
        val list = RecyclerView(context)
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val snap = PagerSnapHelper()
        list.layoutManager = layoutManager
        list.adapter = adapter
        snap.attachToRecyclerView(list)
        // The page in view plays its template's preview; the others stop.
        val playInView = {
            snap.findSnapView(layoutManager)?.let { view ->
                for (i in 0 until list.childCount) {
                    val holder = list.getChildViewHolder(list.getChildAt(i)) as RecommendViewHolder
                    if (holder.itemView != view) holder.pause()
                }
                val holder = list.getChildViewHolder(view) as RecommendViewHolder
                holder.play(adapter.getItem(holder.bindingAdapterPosition).getVideoUrl())
            }
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) playInView()
            }
        })
        list.post { playInView() }
        setOnDismissListener { adapter.destroy() }
        setContentView(list)
        super.show()
    }

    companion object {
        /** The stored recommend data: a JSON array of {id, text, color}; null when it does not parse. */
        @JvmStatic
        fun parse(json: String?): List<RecommendItemData>? = try {
            Gson().fromJson<List<RecommendItemData>>(json, object : TypeToken<List<RecommendItemData>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }
}
