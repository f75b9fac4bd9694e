/*
 * Lets the user type a query, match it against template names, and see matching names as a
 * suggestion list while typing, or a two-column grid of templates once a search is committed.
 * loadTemplates fills the companion-level key-to-template map, the two hot items and the history
 * from preferences; setupViews then wires the search field, the history tags and the hot
 * suggestions. The text watcher drives the suggestion list, while performSearch fills resultItems
 * and drives the result grid. Both views share one RecyclerView: showSearchResults installs the
 * linear layout, divider and SuggestAdapter, and showResultList installs the staggered grid,
 * spacing and ResultAdapter. Queries that find nothing wait in pendingQuery and are reported once,
 * through reportNoResult, when the screen moves on or closes.
 */
package com.cydelor.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import bindings.SearchBinding
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ChannelInfo
import com.cydelor.base.Environment2
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.RecentData
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.loadWebpAndPlay
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.VibeBitmapServerUtil
import com.cydelor.base.view.GradientColorTextView
import com.cydelor.base.view.TagLayout
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.LocalStrings
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.SpUtils
import com.cydelor.common.utils.StatusBarHelper
import app.device.DeviceUtil2
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.cydelor.common.utils.TemplateNameFormatter
import org.json.JSONObject
import app.billing.BlockKeyProvider
import target.ImageTarget
import app.tracking2.EventTracker

class BeatlySearchActivity : BaseEditActivity(), BlockKeyProvider {
    // 初始化search binding
    private var binding: SearchBinding? = null
    /**
     * Read once in onCreate. When true, ResultAdapter appends one extra banner item after the
     * templates.
     */
    private var searchBannerOpen = false
    /**
     * Set true when scrolling starts and false when the list comes to rest, so the banner check
     * only runs after a real scroll.
     */
    private var scrolling = false
    /**
     * Set true on any drag or settle and reset only by showResultList. Banner impressions from
     * attachment are therefore logged only before the first scroll of each result list.
     */
    private var touchScrolling = false
    /**
     * True while the field holds text, or after a committed search with a non-empty query. Gates
     * both banner impression paths.
     */
    private var queryActive = false
    /**
     * Kept so showResultList can remove the previous listener before adding a new one; without
     * that, every call would stack another listener.
     */
    private var resultScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Last end position seen by the banner check, or -1 after a reset. Compared with
     * resultItems.size so the same banner impression is not logged twice.
     */
    private var lastBannerPosition = -1

    private lateinit var staggeredGridLayoutManager: StaggeredGridLayoutManager
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var dividerItemDecoration: DividerItemDecoration
    private lateinit var staggeredItemDecoration: RecyclerView.ItemDecoration
    /**
     * Matches for the suggestion list, from matched key (a name or a resId string) to template.
     * Paired with matchedTemplateKeys, which gives SuggestAdapter access by position in the same
     * insertion order.
     */
    private val matchedTemplates = LinkedHashMap<String, TemplateItem>()


    /**
     * Gson wrapper for the history list persisted through AppPreferences.
     */
    private data class SearchHistory(
        val history: List<String>?
    )

    private val matchedTemplateKeys = ArrayList<String>()
    /**
     * Distinct templates of the last committed search, read by ResultAdapter. Replaced wholesale
     * by the dislike refresh observer.
     */
    private var resultItems: MutableList<TemplateItem> = ArrayList()
    private var textWatcher: TextWatcher? = null
    /**
     * Text of the last non-empty edit. SuggestAdapter highlights it inside each suggestion.
     */
    private var currentQuery = ""
    /**
     * Longest no-result query of the current typing run, held until reportNoResult sends it.
     */
    private var pendingQuery = ""
    /**
     * Last query sent as a no-result event. Because the check is contains, a later query that is a
     * substring of it is not sent again; for example, after "abcd" was reported, a pending "bc" is
     * skipped.
     */
    private var reportedQuery = ""
    private val suggestAdapter = SuggestAdapter()
    private val resultAdapter = ResultAdapter()

    override fun getKey(): String {
        return "/home/search"
    }

    /**
     * Sends the pending query at most once, then clears pendingQuery in every case, whether or not
     * anything was sent.
     */
    private fun reportNoResult() {
        if (!TextUtils.isEmpty(pendingQuery) && !reportedQuery.contains(pendingQuery)) {
            EventTracker.logEventWithParam("Search_no_result", "cause", pendingQuery)
            reportedQuery = pendingQuery
        }
        pendingQuery = ""
    }

    /**
     * Static state, shared by every instance of this activity and kept between instances until
     * onDestroy clears it.
     */
    companion object {
        private var firstHotItem: TemplateItem? = null
        private var secondHotItem: TemplateItem? = null
        /**
         * Keys are each template's resId as a string plus each of its names, so several keys can
         * lead to the same template. performSearch removes the duplicates with distinct.
         */
        private val searchableTemplates: LinkedHashMap<String, TemplateItem> = LinkedHashMap()
        /**
         * Most recent query first; saveHistory trims it to 20 entries.
         */
        private val searchHistory: ArrayList<String> = ArrayList()
    }
    private var refreshObserver: Observer<String>? = null

    /**
     * Works with any attached view, since only its window token is needed.
     */
    private fun hideKeyboard(view: View) {
        val manager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // hideSoftInputFromWindow中的view，用当前界面中的任意view均可
        manager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Referenced only as the return type of TemplateViewHolder.getLoadingHandle.
     */
    private inner class DrawableTarget : ImageTarget<WebpDrawable>()

    /**
     * Must run before setupViews, because showHotItems and refreshHistoryTags read what it fills.
     * The companion collections are added to, not reset, here; onDestroy is where they are
     * emptied.
     */
    private fun loadTemplates() {
        val list = TemplateManager.getTemplateList(
            TemplateManager.getTemplateGroupKey(), 3
        )

        for (templateItem in list) {
            // The numeric resId is a search key too, so typing part of an id matches that
            // template.
            searchableTemplates[templateItem.resId.toString()] = templateItem

            try {
                // showName is expected to be a JSON object that maps language codes to names,
                // and every name becomes a search key. If it does not parse, the catch uses a
                // single localized name instead.
                val jsonObject = JSONObject(templateItem.showName)
                val names = jsonObject.names()
                if (names != null && names.length() > 0) {
                    for (i in 0 until names.length()) {
                        val langCode = names.getString(i)
                        if (!TextUtils.isEmpty(langCode)) {
                            searchableTemplates[jsonObject.getString(langCode)] = templateItem
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val localizedName = TemplateNameFormatter.format(templateItem.showName, true)
                localizedName?.let {
                    searchableTemplates[it] = templateItem
                }
            }
        }

        /**
         * The hot suggestions are the sixth and seventh templates of the list (indices 5 and 6).
         * With fewer than six, neither is set here and showHotItems hides the suggestion block.
         */
        if (list.size >= 6) {
            firstHotItem = list[5]
        }
        if (list.size >= 7) {
            secondHotItem = list[6]
        }

        val historyJson = AppPreferences.getHistorySearch()
        if (!TextUtils.isEmpty(historyJson)) {
            // The history is restored only when the stored JSON holds a non-empty list.
            Gson().fromJson(historyJson, SearchHistory::class.java)?.history?.takeIf { it.isNotEmpty() }?.let {
                searchHistory.addAll(it)
            }
        }
    }

    /**
     * observeForever is not tied to the lifecycle, so the observer is kept in refreshObserver and
     * removed in onDestroy. An event removes only the key equal to the id, which is the resId key;
     * the name keys of that template stay in the map.
     */
    private fun registerRefreshObserver() {
        val observer = Observer<String> { id ->
            searchableTemplates.remove(id)
            resultItems = TemplateManager.filterTemplates(resultItems, 2, true)
            resultAdapter.notifyDataSetChanged()
        }
        refreshObserver = observer
        LiveEventBus.get<String>("event_refresh_dislike").observeForever(observer)
    }

    /**
     * Wires every control of the screen. It needs binding and the objects created in onCreate, and
     * it returns early if binding is null.
     */
    private fun setupViews() {
        val binding = binding ?: return
        // The status bar spacer takes the notch height when no default height is known, or when
        // the notch height differs from that default.
        Const.STATUS_HEIGHT_DEFAULT?.let { defaultHeight ->
            if (statusBarHeightNotch != defaultHeight) {
                binding.statusBarView.layoutParams.height = statusBarHeightNotch
            }
        } ?: run {
            binding.statusBarView.layoutParams.height = statusBarHeightNotch
        }

        binding.ivBack.setOnClickListener { onBackPressed() }
        // Setting empty text runs the watcher's empty branch, which hides the clear and search
        // buttons and restores results or history.
        binding.ivClear.setOnClickListener {
            binding.etSearch.setText("")
            binding.etSearch.requestFocus()
        }

        binding.tvSearch.setOnClickListener {
            performSearch(binding.etSearch.text.toString())
        }

        // saveHistory hides the history block once the list is empty and persists the empty list.
        binding.ivDeleteHistory.setOnClickListener {
            EventTracker.logEvent("Search_history_delete")
            searchHistory.clear()
            saveHistory()
        }

        binding.historyTagLayout.setMaxLines(2)
        refreshHistoryTags()
        binding.historyTagLayout.setOnTagItemSelectedListener(object : TagLayout.OnTagItemSelectedListener {
            override fun onTagItemSelected(index: Int) {
                // Guards against a tag index beyond the current history size.
                if (searchHistory.size > index) {
                    EventTracker.logEvent("Search_history_click")
                    performSearch(searchHistory[index])
                }
            }
        })

        showHotItems()

        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit rescans every key with a case-insensitive contains. For example, "da"
            // matches the keys "Dance" and "Daily", which become two suggestion rows in map order.
            override fun afterTextChanged(editable: Editable?) {
                val length = editable?.length!!
                if (length > 0) {
                    setQueryActive(true)
                    binding.ivClear.visibility = View.VISIBLE
                    binding.tvSearch.visibility = View.VISIBLE

                    matchedTemplates.clear()
                    matchedTemplateKeys.clear()
                    currentQuery = editable.toString()

                    val newResults = LinkedHashMap<String, TemplateItem>()
                    for (entry in searchableTemplates.entries) {
                        if (entry.key.contains(currentQuery, true)) {
                            newResults[entry.key] = entry.value
                        }
                    }

                    // Any match shows the suggestion list; no match shows the no-result message
                    // and may hold the text as pendingQuery.
                    if (newResults.isNotEmpty()) {
                        matchedTemplates.putAll(newResults)
                        matchedTemplateKeys.addAll(newResults.keys)
                        showSearchResults()
                    } else {
                        showNoResultMessage(editable.toString())
                    }
                } else {
                    // With the field empty, the screen returns to the last committed results if
                    // there are any, otherwise to history and hot items.
                    setQueryActive(false)
                    binding.ivClear.visibility = View.GONE
                    binding.tvSearch.visibility = View.GONE
                    if (resultItems.size > 0) {
                        showResultList()
                    } else {
                        showEmptyState()
                    }
                }
            }
        }
        textWatcher = watcher
        binding.etSearch.addTextChangedListener(watcher)
        binding.etSearch.setOnEditorActionListener(SearchEditorActionListener(binding, this))
        // Focus controls the keyboard, so clearFocus in performSearch also hides it.
        binding.etSearch.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    showKeyboard()
                } else {
                    hideKeyboard(view)
                }
            }

        })

        // Below API 23, the immersive status bar is reapplied whenever the status bar height
        // changes.
        if (Build.VERSION.SDK_INT < 23) {
            StatusBarHelper.addListener(this, object : StatusBarHelper.StatusBarListener {
                override fun onHeightChanged(height: Int) {
                    this@BeatlySearchActivity.setImmersionStatusBar()
                }

                override fun onHeightRestored(height: Int) {
                }
            })
        }
    }

    /**
     * The watcher is detached while the query is written into the field. Otherwise setText would
     * run the suggestion scan and put the suggestion list over the results.
     */
    private fun performSearch(query: String) {
        binding?.apply {
            etSearch.clearFocus()
            etSearch.removeTextChangedListener(textWatcher)
            etSearch.setText(query)
            etSearch.addTextChangedListener(textWatcher)
        }

        // Uses the same case-insensitive substring test as the watcher; the key is compared as
        // stored, with ignoreCase set.
        val matched = LinkedHashMap<String, TemplateItem>()
        for (entry in searchableTemplates.entries) {
            val title = entry.key
            val lowerTitle = title
            if (lowerTitle.contains(query, true)) {
                matched[title] = entry.value
            }
        }

        if (matched.isNotEmpty()) {
            EventTracker.logEventWithParam("Search_success", "cause", query)
            resultItems.clear()
            // distinct collapses the several keys of one template into one item. LinkedHashMap
            // iteration keeps results in the order the keys were loaded.
            resultItems.addAll(matched.values.distinct())
            queryActive = query.isNotEmpty()
            showResultList()
            // This is the companion history list itself. An existing copy of the query is removed
            // first, so the query appears once and moves to the front.
            val list: MutableList<String> = searchHistory
            if (list.contains(query)) {
                list.remove(query)
            }
            list.add(0, query)
            saveHistory()
        } else {
            showNoResultMessage(query)
        }
    }

    /**
     * If the saved RecentData lists this item's resId, the item opens from the "Recent" group
     * instead of its own group. Groups are scanned from last to first, so the last group with that
     * name wins, and the method returns silently when none matches. The list and index are stored
     * in TemplateManager before navigating, because the detail route receives only the layout
     * height and an empty source key; the result comes back under request code 100.
     */
    private fun openTemplateDetail(item: TemplateItem) {
        var groupName: String? = item.groupName
        if (item.groupName != "Recent" && !TextUtils.isEmpty(AppPreferences.jsonSaveRecent) && Gson().fromJson<RecentData>(AppPreferences.jsonSaveRecent, RecentData::class.java)?.resids != null && Gson().fromJson<RecentData>(AppPreferences.jsonSaveRecent, RecentData::class.java)?.resids?.contains(item.resId) == true) {
            groupName = "Recent"
        }
        var group: TemplateGroup? = null
        val groups = TemplateManager.getAllGroups
        for (i in groups.size - 1 downTo 0) {
            if (groups[i].groupName.equals(groupName)) {
                group = groups[i]
                break
            }
        }
        if (group == null) {
            return
        }
        var index = 0
        // Index stays 0 for an empty list. indexOf returns -1 when the item is not found in the
        // group's list.
        if (!group.resourceList.isNullOrEmpty()) {
            index = group.resourceList!!.indexOf(item)
        }

        val rootLayout = binding?.rootLayout
        if(rootLayout != null){
            TemplateManager.saveSelection(group.resourceList as ArrayList<TemplateItem>, index)
            Log.e("dev_trace", ">>>>>>>"+group.resourceList!!.size)
            for (templateItem in group.resourceList!!) {
                Log.e("dev_trace", "id---" + templateItem.resId)
            }
            RouteNavigator.navigateForResult(
                ArouterHolder.getInstance().build("/home/detail")
                    .withInt("detail_height", rootLayout.height)
                    .withString("key_mv_from", ""), this, 100
            )
        }

    }

    /**
     * Creates the tag adapter on first use and afterwards only notifies it. The adapter reads the
     * companion history directly, so a notify is enough after the list changes.
     */
    private fun refreshHistoryTags() {
        val binding = binding ?: return
        if (searchHistory.size > 0) {
            binding.historyLayout.visibility = View.VISIBLE
            val adapter = binding.historyTagLayout.adapter
            if (adapter == null) {
                binding.historyTagLayout.setAdapter(HistoryTagAdapter(applicationContext))
            } else {
                adapter.notifyDataSetChanged()
            }
        } else {
            binding.historyLayout.visibility = View.GONE
        }
    }

    /**
     * Switches rvSearch to the suggestion view: linear layout, divider instead of grid spacing,
     * and SuggestAdapter. The divider is added only when no decoration is left, so repeated calls
     * do not stack it.
     */
    private fun showSearchResults() {
        val binding = binding
        if (binding != null) {
            binding.historyLayout.visibility = View.GONE
            binding.tvNoResult.visibility = View.GONE
            binding.suggestLayout.visibility = View.GONE

            val suggestList = binding.rvSearch
            suggestList.visibility = View.VISIBLE

            suggestList.layoutManager = linearLayoutManager

            for (index in 0 until suggestList.itemDecorationCount) {
                val itemDecoration = suggestList.getItemDecorationAt(index)
                if (itemDecoration == staggeredItemDecoration) {
                    suggestList.removeItemDecoration(itemDecoration)
                }
            }

            if (suggestList.itemDecorationCount == 0) {
                suggestList.addItemDecoration(dividerItemDecoration)
            }

            if (suggestList.adapter != suggestAdapter) {
                suggestList.adapter = suggestAdapter
            } else {
                suggestAdapter.notifyDataSetChanged()
            }
        }

        // A match now exists, so any earlier no-result query is flushed. For example, typing "xyz"
        // with no match, then backspacing to "x" which matches, reports "xyz".
        reportNoResult()
    }

    /**
     * Shown when the field is cleared: the last committed results if any, otherwise the history
     * and hot items.
     */
    private fun showEmptyState() {
        val binding = binding
        if (binding != null) {
            binding.rvSearch.visibility = View.GONE
            binding.tvNoResult.visibility = View.GONE
        }
        if (resultItems.size > 0) {
            showResultList()
        } else {
            refreshHistoryTags()
            showHotItems()
        }
        reportNoResult()
    }

    /**
     * Keeps the longest query of a no-result run. For example, "abc" then "abcd" both fail, so
     * pending becomes "abcd". A later failing "abc" is shorter, so "abcd" is reported and pending
     * is cleared, but "abc" is not stored.
     */
    private fun showNoResultMessage(query: String) {
        if (query.length >= pendingQuery.length) {
            pendingQuery = query
        } else {
            reportNoResult()
        }
        val binding = binding ?: return
        binding.tvSearch.visibility = View.GONE
        binding.rvSearch.visibility = View.GONE
        binding.historyLayout.visibility = View.GONE
        binding.tvNoResult.visibility = View.VISIBLE
        // The no-result string resource takes the query as its format argument.
        binding.tvNoResult.text = resources.getString(R.string.search_no_result).format(query)
        binding.tvSuggestTitle.text = resources.getString(R.string.search_suggest_title)
        showHotItems()
    }

    /**
     * Switches rvSearch to the result grid and resets the scroll and banner tracking for the new
     * list.
     */
    private fun showResultList() {
        val binding = binding ?: return
        scrolling = false
        touchScrolling = false
        lastBannerPosition = -1
        binding.tvSearch.visibility = View.GONE
        binding.historyLayout.visibility = View.GONE
        binding.tvNoResult.visibility = View.GONE
        binding.suggestLayout.visibility = View.GONE

        val resultList = binding.rvSearch
        resultList.visibility = View.VISIBLE

        for (index in 0 until resultList.itemDecorationCount) {
            val itemDecoration = resultList.getItemDecorationAt(index)
            if (itemDecoration == dividerItemDecoration) {
                resultList.removeItemDecoration(itemDecoration)
            }
        }

        if (resultList.itemDecorationCount == 0) {
            resultList.addItemDecoration(staggeredItemDecoration)
        }

        // RecyclerView.setLayoutManager does nothing when given the instance it already has.
        // Clearing it first makes the grid attach again and lay out from scratch.
        if (resultList.layoutManager == staggeredGridLayoutManager) {
            resultList.layoutManager = null
        }
        resultList.layoutManager = staggeredGridLayoutManager

        if (resultList.adapter != resultAdapter) {
            resultList.adapter = resultAdapter
        } else {
            resultAdapter.notifyDataSetChanged()
        }

        resultScrollListener?.let { resultList.removeOnScrollListener(it) }
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // The banner check runs only when a scroll comes to rest.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // The banner check needs an active query, the banner enabled, a scroll
                        // that just ended, and the grid layout in place.
                        if (isQueryActive() && isBannerEnabled() && isScrolling() && resultList.layoutManager is StaggeredGridLayoutManager) {
                            val staggeredGrid = resultList.layoutManager as StaggeredGridLayoutManager
                            // Two slots, one per span of the two-column grid. The array is reused
                            // for the last visible positions.
                            val firstVisibleItemPositions = IntArray(2)
                            staggeredGrid.findFirstVisibleItemPositions(firstVisibleItemPositions)
                            val lastItemIndex = firstVisibleItemPositions[0].coerceAtMost(firstVisibleItemPositions[1])
                            staggeredGrid.findLastVisibleItemPositions(firstVisibleItemPositions)
                            // The largest last-visible position across both columns. The banner
                            // sits at position resultItems.size, so with 10 results a scroll
                            // ending at position 10 logs one impression unless lastBannerPosition
                            // is already 10.
                            val endItemIndex = firstVisibleItemPositions[0].coerceAtLeast(firstVisibleItemPositions[1])
                            if (endItemIndex > 0 && endItemIndex != getLastBannerPosition()) {
                                if (endItemIndex == resultItems.size) {
                                    EventTracker.logEvent("search_result_banner_show")
                                }
                            }
                            // Recorded even when the banner is not in view, so only a change of
                            // end position can log again.
                            setLastBannerPosition(endItemIndex)
                        }
                        setScrolling(false)
                    }

                    // 1 and 2 are RecyclerView's SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING.
                    1, 2 -> {
                        setScrolling(true)
                        setTouchScrolling(true)
                    }
                }
            }
        }
        resultScrollListener = scrollListener
        resultList.addOnScrollListener(scrollListener)
        reportNoResult()
    }

    private fun showKeyboard() {
        val inputMethodManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        binding?.let { inputMethodManager.showSoftInput(it.etSearch, 0) }
    }

    /**
     * Fills up to two suggestion slots from the hot items and hides the whole block when neither
     * is set. For a badge, isNew takes precedence over isHot.
     */
    private fun showHotItems() {
        val binding = binding ?: return

        if (firstHotItem == null && secondHotItem == null) {
            binding.suggestLayout.visibility = View.GONE
        } else {
            binding.suggestLayout.visibility = View.VISIBLE

            firstHotItem?.let { item ->
                var localText = TemplateNameFormatter.format(item.showName, true)
                // With no localized name, the raw showName is looked up as a string key. A null
                // result makes the click do nothing.
                if (localText.isNullOrEmpty()) {
                    localText = LocalStrings.getStringByKey(item.showName)
                }
                Logger.debug("BeatlySearchActivity", "Local string of ${item.showName} is $localText")
                binding.tvSuggestFirst.text = localText
                binding.tvSuggestFirst.visibility = View.VISIBLE
                val text = localText
                binding.suggestFirstLayout.setOnClickListener {
                    if (text == null) {
                        return@setOnClickListener
                    }
                    EventTracker.logEventWithParam("Search_suggest_click", "cause", text)
                    performSearch(text)
                }

                if (item.isNew == 1) {
                    binding.ivSuggestFirstTag.setImageResource(R.drawable.ic_template_new)
                    binding.ivSuggestFirstTag.visibility = View.VISIBLE
                } else if (item.isHot == 1) {
                    binding.ivSuggestFirstTag.setImageResource(R.drawable.ic_template_hot)
                    binding.ivSuggestFirstTag.visibility = View.VISIBLE
                } else {
                    binding.ivSuggestFirstTag.visibility = View.GONE
                }
            } ?: run {
                // Hides only this slot when the first hot item is missing.
                binding.suggestFirstLayout.visibility = View.GONE
            }

            secondHotItem?.let { item ->
                var localText = TemplateNameFormatter.format(item.showName, true)
                // Same fallback as the first slot: the raw showName is used as a string key when
                // no localized name exists.
                if (localText.isNullOrEmpty()) {
                    localText = LocalStrings.getStringByKey(item.showName)
                }
                Logger.debug("BeatlySearchActivity", "Local string of ${item.showName} is $localText")
                binding.tvSuggestSecond.text = localText
                binding.suggestSecondLayout.visibility = View.VISIBLE
                val text = localText
                binding.suggestSecondLayout.setOnClickListener {
                    if (text == null) {
                        return@setOnClickListener
                    }
                    EventTracker.logEventWithParam("Search_suggest_click", "cause", text)
                    performSearch(text)
                }

                if (item.isNew == 1) {
                    binding.ivSuggestSecondTag.setImageResource(R.drawable.ic_template_new)
                    binding.ivSuggestSecondTag.visibility = View.VISIBLE
                } else if (item.isHot == 1) {
                    binding.ivSuggestSecondTag.setImageResource(R.drawable.ic_template_hot)
                    binding.ivSuggestSecondTag.visibility = View.VISIBLE
                } else {
                    binding.ivSuggestSecondTag.visibility = View.GONE
                }
            } ?: run {
                binding.suggestSecondLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Trimming to 20 entries and the view updates happen only while binding is set. The JSON is
     * written in either case.
     */
    private fun saveHistory() {
        val binding = binding
        if (binding != null) {
            if (searchHistory.size != 0) {
                // 历史记录最多保留20条
                while (searchHistory.size > 20) {
                    searchHistory.removeAt(searchHistory.size - 1)
                }
            } else {
                binding.historyLayout.visibility = View.GONE
            }
            binding.historyTagLayout.adapter?.notifyDataSetChanged()
        }

        val jsonData = Gson().toJson(SearchHistory(searchHistory))
        AppPreferences.setHistorySearch(jsonData)
    }

    /**
     * Overseas and test builds use the deep-status fullscreen variant; all other builds use the
     * base behaviour.
     */
    override fun fullscreenDefaultShowState() {
        if (!Environment2.isOverseasBuild() && !Environment2.isTestBuild()) {
            super.fullscreenDefaultShowState()
        } else {
            fullscreenImplyShowStateWithDeepStatus()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * 创建时
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = DataBindingUtil.setContentView<SearchBinding>(this, R.layout.activity_search)
        searchBannerOpen = DiversionFilmoraBean.isSearchBannerOpen()
        // Two vertical spans for results, and a vertical list and vertical divider for
        // suggestions.
        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.search_divider, null))
        // 8dp on every side of each cell, so neighbouring cells end up 16dp apart.
        staggeredItemDecoration = GridSpacingDecoration(DensityUtils.dpToPx(applicationContext, 8.0f).toInt())
        loadTemplates()
        setupViews()
        registerRefreshObserver()
    }

    /**
     * The pending no-result query is sent before teardown. The companion collections are emptied
     * because loadTemplates adds to them without clearing, so the next instance starts fresh.
     */
    override fun onDestroy() {
        reportNoResult()
        refreshObserver?.let {
            LiveEventBus.get<String>("event_refresh_dislike")
                .removeObserver(it)
        }
        matchedTemplates.clear()
        matchedTemplateKeys.clear()
        searchHistory.clear()
        resultItems.clear()
        firstHotItem = null
        secondHotItem = null
        searchableTemplates.clear()
        searchHistory.clear()
        binding?.etSearch?.onFocusChangeListener = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on first creation.
        EventTracker.logEvent("Search_show")
    }

    // 搜索历史
    private inner class HistoryTagAdapter(context: Context) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return searchHistory.size
        }

        override fun getItem(position: Int): String {
            return searchHistory[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = getItem(position)
            val view = inflater.inflate(R.layout.item_search_history_tag, parent, false)
            val historyText = view.findViewById<TextView>(R.id.tv_history_tag)
            historyText.text = item
            return view
        }
    }

    /**
     * Handles the keyboard search key or Enter. An empty query is swallowed without starting a
     * search.
     */
    private class SearchEditorActionListener(
        private val binding: SearchBinding,
        private val activity: BeatlySearchActivity
    ) : TextView.OnEditorActionListener {

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // The action is consumed even when the field is empty.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                val query = binding.etSearch.text.toString()
                if (!TextUtils.isEmpty(query)) {
                    activity.performSearch(query)
                }
                return true
            }
            return false
        }
    }


    /**
     * Row positions index matchedTemplateKeys; the template for a row is looked up in
     * matchedTemplates by that key.
     */
    private inner class SuggestAdapter : RecyclerView.Adapter<SuggestViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SuggestViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_matching, parent, false
            )
            return SuggestViewHolder(view)
        }

        override fun getItemCount(): Int {
            return matchedTemplateKeys.size
        }

        override fun onBindViewHolder(holder: SuggestViewHolder, position: Int) {
            val title = matchedTemplateKeys[position]
            val template = matchedTemplates[title]
            val spanText = SpannableString(title)
            if (!TextUtils.isEmpty(currentQuery)) {
                // The first case-insensitive occurrence of the query. For the title "Dance Party"
                // and the query "party", characters 6 to 11 are coloured; the key passed the same
                // contains test, so an occurrence exists.
                val queryStart: Int = spanText.indexOf(currentQuery, 0, true)
                spanText.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.search_highlight)),
                    queryStart,
                    currentQuery.length + queryStart,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            holder.getSuggestText().setText(spanText)
            template?.let {
                if (it.isNew == 1) {
                    holder.getStatusIcon().setImageResource(R.drawable.ic_template_new)
                    holder.getStatusIcon().visibility = View.VISIBLE
                } else if (it.isHot == 1) {
                    holder.getStatusIcon().setImageResource(R.drawable.ic_template_hot)
                    holder.getStatusIcon().visibility = View.VISIBLE
                } else {
                    holder.getStatusIcon().visibility = View.GONE
                }

                // Tapping commits the full key as the query, so the results include every key that
                // contains that text.
                holder.itemView.setOnClickListener {
                    performSearch(title)
                }
            }
        }
    }

    private inner class SuggestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val suggestText: TextView = itemView.findViewById(R.id.tv_suggest)
        private val statusIcon: ImageView = itemView.findViewById(R.id.iv_icon)

        fun getStatusIcon(): ImageView = statusIcon
        fun getSuggestText(): TextView = suggestText
    }

    /**
     * View types 0, 1 and 2 come from the template's videoRatio. Type 3 is the banner, which
     * exists only at position resultItems.size.
     */
    private inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> TemplateViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_search_1_1, parent, false)
                )

                1 -> TemplateViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_search_16_9, parent, false)
                )

                2 -> TemplateViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_search_9_16, parent, false)
                )

                else -> BannerViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_search_banner_root_view, parent, false)
                )
            }
        }

        /**
         * Stops animated WebP playback and clears the Glide request before the holder is reused.
         * Once the activity is destroyed, the Glide call is skipped and only the drawable is
         * dropped.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is TemplateViewHolder) {
                val context = this@BeatlySearchActivity
                val drawable = holder.getIconView().drawable
                if (drawable is WebpDrawable) {
                    drawable.stop()
                }
                if (isActivityDestroyed()) {
                    holder.getIconView().setImageDrawable(null)
                    return
                }
                context.let {
                    holder.getLoadingHandle()
                    Glide.with(it).clear(holder.getIconView())
                    holder.getIconView().setImageDrawable(null)
                }
            }
            super.onViewRecycled(holder)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            if (holder is TemplateViewHolder) {
                holder.bind(position)
            } else if (holder is BannerViewHolder && getItemViewType(position) == 3) {
                holder.bindBanner()
                (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            }
        }

        override fun getItemCount(): Int {
            // One extra slot for the banner when it is enabled. Otherwise the count equals
            // resultItems.size and no position maps to type 3.
            return if (isBannerEnabled()) resultItems.size + 1 else resultItems.size
        }

        /**
         * Covers a banner that is visible without any scroll, for example with only a few results.
         * Setting lastBannerPosition to resultItems.size keeps the idle-scroll check from logging
         * it again.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            if (isQueryActive() && !isTouchScrolling() && holder is BannerViewHolder && getLastBannerPosition() != resultItems.size) {
                setLastBannerPosition(resultItems.size)
                EventTracker.logEvent("search_result_banner_show")
            }
        }

        override fun getItemViewType(position: Int): Int {
            if (position == resultItems.size) {
                return 3
            }
            val item = resultItems[position]
            return when (item.extraObject?.videoRatio) {
                "1:1" -> 0
                "16:9" -> 1
                else -> 2
            }
        }
    }

    /**
     * Loads the configured banner image, falling back to the default drawable when no path is set
     * or the load fails. The gradient colours depend on the build type, and a tap logs two events
     * before navigating.
     */
    private inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.item_icon)
        private val detailView: GradientColorTextView = itemView.findViewById(R.id.tv_line_detail)

        fun bindBanner() {
            val imagePath = DiversionFilmoraBean.getSearchListImagePath()
            if (!imagePath.isNullOrEmpty()) {
                Glide.with(this@BeatlySearchActivity)
                    .load(imagePath)
                    .error(R.drawable.search_banner_default)
                    .centerCrop()
                    .into(this.iconView)
            } else {
                Glide.with(this@BeatlySearchActivity)
                    .load(R.drawable.search_banner_default)
                    .centerCrop()
                    .into(this.iconView)
            }

            if (Environment2.isOverseasBuild() || Environment2.isTestBuild()) {
                this.detailView.setGradientColors(
                    Color.parseColor("#E9A5FF"),
                    Color.parseColor("#A17EFF"),
                    Color.parseColor("#70D5FF")
                )
            } else {
                this.detailView.setGradientColors(
                    Color.parseColor("#FFB77E"),
                    Color.parseColor("#E383FF"),
                    Color.parseColor("#809BFF")
                )
            }

            this.itemView.setOnClickListener {
                EventTracker.logEvent("search_result_banner_click")
                EventTracker.logEventWithParam("diversion_click", "from", "search_banner")
                RouteNavigator.navigate(
                    ArouterHolder.getInstance().build("/other/filmorago"),
                    this@BeatlySearchActivity
                )
            }
        }
    }

    /**
     * bind reads resultItems at the given position. The click listener captures that item, not the
     * position.
     */
    private inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.item_icon)
        fun bind(position: Int) {
            val item = resultItems[position]
            val v2Url = item.v2PreviewUrl
            // The animated WebP preview is used only when the v2 URL ends in .webp and the device
            // level is above 0; otherwise the static iconUrl is used. Both are resized to the
            // screen's short side.
            val shouldUseWebp = v2Url != null && v2Url.endsWith(".webp") && DeviceUtil2.getDeviceLevel(this@BeatlySearchActivity) > 0
            val imageUrl = if (shouldUseWebp) {
                VibeBitmapServerUtil.getResizedUrl(false, v2Url ?: "", LayoutUtil.getShortSide())
            } else {
                VibeBitmapServerUtil.getResizedUrl(false, item.iconUrl ?: "", LayoutUtil.getShortSide())
            }
            Logger.debug("pic_url", "url: $imageUrl")
            val placeholderRes = if (Environment2.isDarkMode()) {
                R.drawable.template_placeholder_dark
            } else {
                R.drawable.home_template_placeholder
            }
            if (isActivityDestroyed()) {
                return
            }
            // The resized URL is checked again. If it no longer ends in .webp, the image is loaded
            // as a plain Glide image.
            if (shouldUseWebp && imageUrl != null && imageUrl.endsWith(".webp")) {
                iconView.loadWebpAndPlay(imageUrl, placeholderRes)
            } else {
                Glide.with(this@BeatlySearchActivity)
                    .load(imageUrl)
                    .placeholder(placeholderRes)
                    .centerCrop()
                    .into(iconView)
            }
            itemView.setOnClickListener { openTemplateDetail(item) }
        }

        fun getIconView(): ImageView = iconView
        fun getLoadingHandle(): DrawableTarget? = null
    }

    /**
     * Applies the same spacing to all four sides of every grid cell, banner included.
     */
    private inner class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.apply {
                left = spacing
                top = spacing
                right = spacing
                bottom = spacing
            }
        }
    }

    /**
     * Accessors read by the result scroll listener and ResultAdapter.
     */
    fun isTouchScrolling(): Boolean = touchScrolling
    fun isQueryActive(): Boolean = queryActive
    fun isBannerEnabled(): Boolean = searchBannerOpen
    fun getLastBannerPosition(): Int = lastBannerPosition
    fun isScrolling(): Boolean = scrolling
    fun setTouchScrolling(value: Boolean) {
        this.touchScrolling = value
    }

    fun setQueryActive(value: Boolean) {
        this.queryActive = value
    }

    fun setLastBannerPosition(value: Int) {
        this.lastBannerPosition = value
    }

    fun setScrolling(value: Boolean) {
        this.scrolling = value
    }
}
