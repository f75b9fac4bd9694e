/*
 * Loads template, banner, style and recommendation lists either from JSON files in the app's files
 * directory or from the server, and turns template responses into the ordered group list the UI
 * shows. Every template path ends in buildGroupList. That method rebuilds TemplateManager's shared
 * collections from saved preferences plus the response: collected, disliked and used ids, all
 * groups and all local templates. Each call replaces what the previous one left. init must run
 * first, because buildGroupList reads preferences through the context it stores. Cache readers
 * parse on the IO dispatcher and report through callbacks on the main thread, and each save method
 * writes the same file name its reader opens.
 */
package com.cydelor.base.manager

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.AiToolsResponse
import com.cydelor.base.bean.BannerResponse
import com.cydelor.base.bean.CollectData
import com.cydelor.base.bean.DislikeData
import com.cydelor.base.bean.MagicAiResponse
import com.cydelor.base.bean.RecentData
import com.cydelor.base.bean.RecommendTemplateResponse
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateGroupListBean
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.TemplateResponse
import com.cydelor.base.bean.Template
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.utils.AiToolsCacheManager
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.PreferenceUtils
import com.cydelor.common.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class TemplateSourceManager private constructor() {

    /**
     * File name under filesDir for the raw template list JSON; saveServerList writes it and
     * getCachedGroupBeanList reads it.
     */
    private val serverListCacheName = "Cached_Server_List"
    /**
     * File name under filesDir for the recommendation list; saveRecoAlgorithmCache writes it and
     * getCachedRecoAlgorithmList reads it.
     */
    private val recoAlgorithmCacheName = "Cached_Server_List_RecoAlgorithm"
    private val homeBannerCacheName = "home_banner_cache"
    /**
     * The gender value is appended as is, so sex 1 gives magic_ai_style_cache_gender_1; the save
     * and read calls must pass the same value to meet.
     */
    private val magicAiStyleCachePrefix = "magic_ai_style_cache_gender_" // 添加性别参数后缀

    /**
     * Holds the single instance, created when the holder is first used; the companion's instance
     * field exposes it.
     */
    private object InstanceHolder {
        private val instance = TemplateSourceManager()

        fun getInstance(): TemplateSourceManager {
            return instance
        }
    }

    companion object {
        /**
         * Set only by init; buildGroupList reads the collection preferences through it.
         */
        private var appContext: Context? = null
        @JvmField
        val instance = InstanceHolder.getInstance()
        fun getInstance() = instance
        /**
         * Kept in the companion, so one list serves the shared instance; filled by
         * updateChargeableTemplates and sampled by getHotChargeableTemplate.
         */
        private val chargeableTemplates = mutableListOf<TemplateItem>()
    }

    /**
     * Returns groups in display order: the collected LocalStore group if any, then Recent if any
     * ids were used, then server groups with items in descending priority. The same groups are
     * written into TemplateManager.getAllGroups.
     */
    private fun buildGroupList(superBean: TemplateResponse): List<TemplateGroup> {
        val groupList = arrayListOf<TemplateGroup>()
        // Collected ids are stored as CollectData JSON; the set is cleared first so ids removed
        // from preferences do not linger, and an empty string leaves it empty.
        val collectionString = PreferenceUtils.getString(appContext, "collection_file", "collection_resids", "")
        TemplateManager.apply {
            getLocalCollectionIds.clear()
            if (!TextUtils.isEmpty(collectionString)) {
                Gson().fromJson(collectionString, CollectData::class.java)?.run {
                    if (!resids.isNullOrEmpty()) {
                        getLocalCollectionIds.addAll(resids!!)
                    }
                }
            }
        }
        // Disliked ids are reloaded with the same clear-then-fill pattern, but this method does
        // not use them further.
        val dislikeString = AppPreferences.dislikeTemplates
        TemplateManager.apply {
            dislikeIds.clear()
            if (!TextUtils.isEmpty(dislikeString)) {
                Gson().fromJson(dislikeString, DislikeData::class.java)?.run {
                    if (!this.resids.isNullOrEmpty()) {
                        this@apply.dislikeIds.addAll(this.resids!!)
                    }
                }
            }
        }
        // These used ids decide which items move out of their groups into Recent.
        TemplateManager.usedIds.clear()
        val recentString = AppPreferences.jsonSaveRecent
        if (!TextUtils.isEmpty(recentString)) {
            Gson().fromJson(recentString, RecentData::class.java)?.resids?.let { TemplateManager.usedIds.addAll(it) }
        }
        // When the response has no group list, the result is empty and TemplateManager's group and
        // template lists keep their old contents.
        superBean.data?.groupList?.let { it ->
            TemplateManager.apply {
                getAllGroups.clear()
                getLocalTemplates.clear()
            }
            val recentList = arrayListOf<TemplateItem>()
            if (TemplateManager.usedIds.isNotEmpty()) {
                // The Recent group is added ahead of the server groups and holds the recentList
                // object itself, so items gathered and deduplicated below appear in it. It is
                // added even if no item matches a used id.
                val group = TemplateGroup().apply {
                    groupName = "Recent"
                    showName = "{\"cn\":\"Recent\",\"en\":\"Recent\"}"
                }
                group.resourceList = recentList
                groupList.add(group)
            }

            superBean.data!!.groupList!!.forEach { group ->
                if (group.groupType == 121) {
                    return@forEach
                }
                var groupTemplateList = group.resourceList
                // Items whose resId is in usedIds leave their own group and go to recentList, so
                // each shows once on screen, under Recent.
                if (TemplateManager.usedIds.isNotEmpty()) {
                    val newList = arrayListOf<TemplateItem>()
                    groupTemplateList?.forEach {
                        if (TemplateManager.usedIds.contains(it.resId)) {
                            recentList.add(it)
                        } else {
                            newList.add(it)
                        }
                    }
                    group.resourceList = newList
                    groupTemplateList = newList
                }
                // A group left empty after moving used items is not shown. Sorting in place also
                // reorders the group's resourceList, since both name the same list.
                if (!groupTemplateList.isNullOrEmpty()) {
                    groupTemplateList.sortWith(compareByDescending { it.priority })
                    groupTemplateList.forEach {
                        it.groupName = group.groupName
                        TemplateManager.getLocalTemplates.add(it)
                    }
                    groupList.add(group)
                }
            }

            // Keeps the first item per resId, then reverses. Example: recentList [A, B, A], with A
            // found in two groups, becomes [A, B] and then [B, A]. The order comes from server
            // group order, not from when items were used.
            if (recentList.isNotEmpty()) {
                val resultList = arrayListOf<TemplateItem>()
                val set = hashSetOf<Int>()
                for (item in recentList) {
                    if (set.add(item.resId)) {
                        item.groupName = "Recent"
                        resultList.add(item)
                    }
                }
                // Refilling the same list object updates the Recent group added above in place.
                recentList.clear()
                resultList.reverse()
                recentList.addAll(resultList)
                TemplateManager.getLocalTemplates.addAll(resultList)
            }
            //更新收藏列表
            TemplateManager.takeIf { it.getLocalCollectionIds.isNotEmpty() }?.apply {
                getUsedTemplates.clear()
                getLocalCollectionIds.forEach { id ->
                    this.getLocalTemplates.find { id == it.resId }?.let {
                        it.isCollect = true
                        getUsedTemplates.add(Gson().fromJson(Gson().toJson(it), TemplateItem::class.java).apply {
                            groupName = "LocalStore"
                        })
                    }
                }
            }

            TemplateManager.apply {
                if (getUsedTemplates.isNotEmpty()) {
                    // 收藏模板置顶
                    val collectionGroup = TemplateGroup().apply {
                        groupName = "LocalStore"
                        showName = "{\"cn\":\"LocalStore\",\"en\":\"LocalStore\"}"
                    }
                    // Shown in reverse order of getLocalCollectionIds; index 0 puts it ahead of
                    // Recent.
                    collectionGroup.resourceList = getUsedTemplates.toMutableList().apply { reverse() }
                    groupList.add(0, collectionGroup)
                }
                getAllGroups.addAll(groupList)
            }
        }
        return groupList
    }

    /**
     * Reads the cached template list and delivers built groups on the main thread, or clears
     * TemplateManager.getAllGroups and reports an error when nothing could be parsed.
     */
    fun getCachedGroupBeanList(context: Context, successBlock: (List<TemplateGroup>) -> Unit, errorBlock: ((String) -> Unit)?) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val templateListJson = FileUtils.readText(context, "${context.filesDir}/$serverListCacheName")

                var superBean: TemplateResponse? = null
                try {
                    // Gson returns null for empty text; malformed JSON is caught and leaves
                    // superBean null, which leads to the error path.
                    superBean = Gson().fromJson(templateListJson, TemplateResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Fallback for text that parses without a group list: it is read again as a flat
                // templateList, and groups are built from it.
                if (!templateListJson.isNullOrEmpty() && (superBean?.data?.groupList.isNullOrEmpty())) {
                    try {
                        var templateGroupListBean = Gson().fromJson(templateListJson, TemplateGroupListBean::class.java)
                        val newList = arrayListOf<TemplateGroup>()
                        // Entries with version 1010 are skipped. Groups are keyed by the
                        // lowercased groupName in first-seen order, so Funny and funny merge into
                        // one group keyed funny.
                        templateGroupListBean.templateList?.filter { bean -> bean.version != 1010 }?.let { dealTemplateList ->
                            val dealGroupMap = linkedMapOf<String, ArrayList<Template>>()
                            dealTemplateList.forEach { template ->
                                if (dealGroupMap.containsKey(template.groupName.lowercase(Locale.getDefault()))) {
                                    dealGroupMap[template.groupName.lowercase(Locale.getDefault())]?.add(template)
                                } else {
                                    dealGroupMap[template.groupName.lowercase(Locale.getDefault())] = arrayListOf(template)
                                }
                            }

                            dealGroupMap.forEach { (key, value) ->
                                if (value.isNotEmpty()) {
                                    // The display name derived from the key serves as the group's
                                    // showName and as each item's last constructor argument.
                                    val localizedName = StringUtils.toDisplayName(key)
                                    value.sortWith(compareByDescending { it.priority })
                                    val itemList = arrayListOf<TemplateItem>()
                                    value.forEach { t ->
                                        val extra = TemplateExtra(
                                            t.videoRatio,
                                            t.fileName,
                                            t.resImageNum,
                                            null,
                                            t.category,
                                            null,
                                            "", "", "", "", "", "", "", "", "",
                                            null,
                                            "",
                                            false,
                                            false,
                                            null,
                                            null
                                        )
                                        // fileName goes through toInt, and a non-numeric value
                                        // throws; the catch below then abandons the whole
                                        // fallback. subscriptType 2 gives the flag pair 1,0,
                                        // subscriptType 1 gives 0,1, and other values give 0,0.
                                        // tipType 0 maps to "1" and any other value to "4".
                                        val item = TemplateItem(
                                            t.id,
                                            t.fileName.toInt(),
                                            t.version.toLong(),
                                            t.description,
                                            0,
                                            0,
                                            t.iconUrl,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            t.videoResUrl,
                                            if (t.subscriptType == 2) 1 else 0,
                                            if (t.subscriptType == 1) 1 else 0,
                                            if (t.tipType == 0) "1" else "4",
                                            99999,
                                            0,
                                            t.packageUrl,
                                            t.packageSize,
                                            t.category,
                                            t.priority,
                                            Gson().toJson(extra),
                                            extra,
                                            null,
                                            "",
                                            1,
                                            0,
                                            null,
                                            t.resMediaType,
                                            "",
                                            localizedName
                                        )
                                        itemList.add(item)
                                    }
                                    newList.add(TemplateGroup().apply {
                                        this.showName = localizedName
                                        this.groupName = key
                                        this.resourceList = itemList
                                    })
                                }
                            }
                            // Takes effect only if the first parse produced a superBean with a
                            // data object; otherwise the converted groups are discarded.
                            superBean?.data?.groupList = newList
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // buildGroupList runs inside the Main context, so TemplateManager's lists are
                // rebuilt on the main thread.
                if (superBean != null) {
                    withContext(Dispatchers.Main) {
                        successBlock.invoke(buildGroupList(superBean))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Clearing here keeps callers from reading groups left by an earlier load.
                        TemplateManager.getAllGroups.clear()
                        errorBlock?.invoke("templateGroupListBean is null")
                    }
                }
            }
        }
    }

    /**
     * Delivers the cached banner response on the main thread. The error callback, if one is
     * supplied, runs when the file is empty or unparsable.
     */
    fun getCachedHomeBannerList(context: Context, successBlock: (BannerResponse) -> Unit, errorBlock: ((String) -> Unit)?) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val bannerListJson = FileUtils.readText(context, "${context.filesDir}/$homeBannerCacheName")
                val cachedData = try {
                    Gson().fromJson(bannerListJson, BannerResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                if (cachedData != null) {
                    withContext(Dispatchers.Main) {
                        successBlock.invoke(cachedData)
                    }
                } else {
                    errorBlock?.let {
                        withContext(Dispatchers.Main) {
                            it("home banner cache null")
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as the banner reader, but the file chosen depends on sex, matching
     * saveMagicAiStyleCache.
     */
    fun getCachedMagicAiStyleList(context: Context, sex: Int, successBlock: (MagicAiResponse) -> Unit, errorBlock: ((String) -> Unit)?) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val magicAiStyleJson = FileUtils.readText(context, "${context.filesDir}/$magicAiStyleCachePrefix$sex")
                val cachedData = try {
                    Gson().fromJson(magicAiStyleJson, MagicAiResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                if (cachedData != null) {
                    withContext(Dispatchers.Main) {
                        successBlock.invoke(cachedData)
                    }
                } else {
                    errorBlock?.let {
                        withContext(Dispatchers.Main) {
                            it("home banner cache null")
                        }
                    }
                }
            }
        }
    }

    /**
     * errorBlock comes before successBlock here, unlike the other cache readers. Success needs at
     * least one cached resource.
     */
    fun getCachedRecoAlgorithmList(context: Context, errorBlock: ((String) -> Unit)?, successBlock: (List<TemplateItem>) -> Unit) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val recoAlgorithmJson = FileUtils.readText(context, "${context.filesDir}/$recoAlgorithmCacheName")

                var cache: RecommendTemplateResponse? = null
                try {
                    cache = Gson().fromJson(recoAlgorithmJson, RecommendTemplateResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val resourceList = arrayListOf<TemplateItem>()
                if (!recoAlgorithmJson.isNullOrEmpty() && !cache?.data?.resources.isNullOrEmpty()) {
                    try {
                        // Copies the resources and takes the response's algorithm name, or an
                        // empty string when absent, as every item's groupName.
                        val algorithm = cache?.data?.run {
                            if (!this.resources.isNullOrEmpty()) {
                                resourceList.addAll(this.resources!!)
                            }
                            algorithm
                        } ?: ""
                        TemplateGroup().apply {
                            this.createTime = (System.currentTimeMillis() / 1000).toInt()
                            groupName = algorithm
                            val used = hashSetOf<String>()
                            resourceList.forEach {
                                it.groupName = this.groupName
                                used.add(it.resId.toString())
                            }

                            // When any ids are collected, this replaces
                            // TemplateManager.getUsedTemplates with copies of matching items from
                            // this recommendation list only. Copies built earlier by
                            // buildGroupList are dropped.
                            TemplateManager.apply {
                                if (getLocalCollectionIds.isNotEmpty()) {
                                    getUsedTemplates.clear()
                                    getLocalCollectionIds.forEach { id ->
                                        resourceList.find { id == it.resId }?.let {
                                            it.isCollect = true
                                            getUsedTemplates.add(Gson().fromJson(Gson().toJson(it), TemplateItem::class.java).apply {
                                                groupName = "LocalStore"
                                            })
                                        }
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                withContext(Dispatchers.Main) {
                    // Any failure lands here as an empty list: missing file, bad JSON, no
                    // resources, or an exception. errorBlock then receives the text "null".
                    if (resourceList.isEmpty()) {
                        errorBlock?.invoke("null")
                    } else {
                        successBlock.invoke(resourceList)
                    }
                }
            }
        }
    }

    /**
     * Fetches the template list from the server. When the response carries AI lab or tool groups,
     * they are cached first, and the group list is built only once that save reports back.
     */
    fun requestTemplateGroupList(appContext: Context, errorBlock: ((String) -> Unit)?, successBlock: ((List<TemplateGroup>) -> Unit)?) {
        ServerRequestManager.getInstance().requestTemplateList(appContext, { errorMsg ->
            errorBlock?.invoke(errorMsg)
        }, { response ->
            // 检查响应中是否包含AI工具数据
            val hasAiToolsData = response.data?.aiLabGroupList?.isNotEmpty() == true ||
                                response.data?.toolGroupList?.isNotEmpty() == true

            if (hasAiToolsData) {
                // 构建AI工具数据
                val aiToolsResponse = AiToolsResponse(
                    aiLabGroupList = response.data?.aiLabGroupList,
                    toolGroupList = response.data?.toolGroupList
                )
                // 保存到缓存
                AiToolsCacheManager.saveAiToolsData(
                    appContext,
                    aiToolsResponse
                ) { success ->
                    Logger.info("TemplateSourceManager", "AI工具数据缓存保存${if (success) "成功" else "失败"}")
                    // The update event is posted only after a successful save. successBlock runs
                    // either way, so a failed cache write does not hold back the template list.
                    if (success) {
                        // 通知更新
                        LiveEventBus.get<String>("ai_tools_data_updated").post("success")
                    }
                    // buildGroupList reads preferences through the companion context set by init,
                    // not through this method's appContext parameter.
                    successBlock?.invoke(buildGroupList(response))
                }
            } else {
                Logger.warn("TemplateSourceManager", "服务器没有返回AI工具数据")
                successBlock?.invoke(buildGroupList(response))
            }
        })
    }

    /**
     * Replaces the shared chargeable list with every non-free item whose priority is above 1000,
     * taken from all given groups. Priority 1001 qualifies; 1000 does not.
     */
    fun updateChargeableTemplates(templateGroup: List<TemplateGroup>) {
        chargeableTemplates.clear()
        val allItems = templateGroup.flatMap { it.resourceList ?: arrayListOf() }

        // toSet drops items equal under TemplateItem's equality, so an item repeated across groups
        // is counted once.
        val filter = allItems.toSet()
            .filter { !it.isFree && it.priority > 1000 }

        chargeableTemplates.addAll(filter)
        Logger.debugObject("chargeableTemplate", chargeableTemplates.size)
        Logger.info("chargeableTemplate", "getHotChargeableTemplate size1:${chargeableTemplates.size}")
    }

    fun saveServerList(context: Context, json: String) {
        // Overwrites the file getCachedGroupBeanList reads; the text is stored unchecked and
        // parsed only when read.
        FileUtils.writeString(json, "${context.filesDir}/$serverListCacheName")
    }

    fun saveHomeBannerCache(context: Context, json: String) {
        FileUtils.writeString(json, "${context.filesDir}/$homeBannerCacheName")
    }

    fun saveMagicAiStyleCache(context: Context, json: String, sex: Int) {
        FileUtils.writeString(json, "${context.filesDir}/$magicAiStyleCachePrefix$sex")
    }

    fun saveRecoAlgorithmCache(context: Context, json: String) {
        FileUtils.writeString(json, "${context.filesDir}/$recoAlgorithmCacheName")
    }

    /**
     * Picks uniformly at random from the shared list; returns null until updateChargeableTemplates
     * has found at least one item.
     */
    fun getHotChargeableTemplate(): TemplateItem? {
        val h = chargeableTemplates
        Logger.info("chargeableTemplate", "getHotChargeableTemplate size2:${h.size}")
        return if (h.isEmpty()) null else h.random()
    }

    /**
     * 初始化TemplateSourceManager
     */
    fun init(appContext: Context) {
        // Stores the application context rather than the one passed in, so an Activity given by a
        // caller is not held in this static field.
        TemplateSourceManager.appContext = appContext.applicationContext
    }
}
