package com.cydelor.base.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tracking2.EventTracker
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.TemplateItem

/**
 * Logs "template_show" the first time each template's cover is shown in the list that owns this
 * tracker; later loads of the same template (rebinds, scrolling back) are not logged again.
 */
class TemplateShowTracker {

    private val shown = HashSet<String>()

    fun trackShow(template: TemplateItem) {
        val identifier = TemplateIdentifier.getIdentifier(template)
        if (shown.add(identifier)) {
            EventTracker.logEventWithParam("template_show", "templates", identifier)
        }
    }

    private var recyclerView: RecyclerView? = null
    private var data: List<TemplateItem>? = null
    private var trackPosted = false

    fun setRecyclerView(view: RecyclerView?) {
        recyclerView = view
    }

    fun getRecyclerView(): RecyclerView? = recyclerView

    /** The list's templates, by adapter position. */
    fun setData(list: List<TemplateItem>?) {
        data = list
    }

    /** Logs the templates whose rows the list's layout manager shows now. */
    fun trackVisibleItems() {
        val items = data ?: return
        val manager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        if (first < 0) return
        for (position in first..minOf(last, items.size - 1)) {
            trackShow(items[position])
        }
    }

    /** A row was bound: the visible rows are logged once the current layout pass is done. */
    fun onItemBound() {
        val view = recyclerView ?: return
        if (trackPosted) return
        trackPosted = true
        view.post {
            trackPosted = false
            if (view.scrollState == RecyclerView.SCROLL_STATE_IDLE) trackVisibleItems()
        }
    }
}
