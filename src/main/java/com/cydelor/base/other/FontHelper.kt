/*
 * Manages font resources. postSuccessAfterResDownload parses serialized resource descriptors and
 * records in downloadStates which font entries are already cached locally. It asks the resource
 * component for the missing ones and posts true on PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID when the
 * request finishes or when there is nothing to request. A separate path turns remote resource
 * groups into remoteFonts without duplicates, caches that list as JSON with its fetch time, and
 * reads the file back when the in-memory list is empty. The list paths set state to 2, and the
 * shared fields are touched from coroutines and download callbacks.
 */
package com.cydelor.base.other

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Pair
import cache.ResourceCache
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.bean.EditFontRemoteBean
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.SpHelper
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.component.res.ResourceGroup
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import java.io.File
import java.util.Collections
import json.FaceDrivenCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FontHelper {

    /**
     * Resolved when the object is first accessed; cachePath and every file and preference call
     * depend on it.
     */
    private val appContext: Application = AppContext.get() as Application
    private val mainHandler = Handler(Looper.getMainLooper())
    private val resComponent: IResComponent? = ComponentFactory.instance.getResComponent()
    private var fontResType: Int = ResType.FONT.id
    /**
     * JSON file in the app cache directory holding the last non-empty remoteFonts list, written by
     * onRemoteListLoaded and read by readCachedFonts.
     */
    private var cachePath: String =
        "${appContext.cacheDir}${File.separator}resFont.json"
    var remoteFonts: MutableList<EditFontRemoteBean> = arrayListOf()
        private set
    /**
     * Keyed by resource path. The value is true when a font is cached locally or finished with
     * ZIP_SUCCESS, and false while it still needs downloading. Only FONT-type entries are recorded
     * here.
     */
    var downloadStates: MutableMap<String, Boolean> = Collections.synchronizedMap(mutableMapOf())
        private set
    private val callbacks: MutableMap<String, IDownloadCallback> = mutableMapOf()

    /**
     * Volatile so that writes made on IO threads and in callbacks are visible to readers on other
     * threads.
     */
    @Volatile
    var state: Int = 0

    val fontSource: FontSource?
        get() = null

    /**
     * Downloads the resources that are not cached locally and posts the
     * end-of-download event once done.
     */
    fun postSuccessAfterResDownload(
        resBeanStrList: List<String>?,
        resGroupId: String?,
    ) {
        // Without both inputs nothing can be requested, so the end event is posted at once and
        // listeners waiting on it can continue.
        if (resBeanStrList == null || resGroupId == null) {
            Logger.debug("FontHelper", "download res 1")
            LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").post(true)
            return
        }
        val context = appContext
        GlobalScope.launch {
            // Cleared at the start of each run so states from an earlier call do not mix with this
            // list.
            downloadStates.clear()
            val resComponent = ComponentFactory.instance.getResComponent()
            val resList = mutableMapOf<String, Pair<Int, String>>()

            resBeanStrList.forEach { strBean ->
                val resBean = FaceDrivenCallback.json.fromJson(strBean, ResBean::class.java)
                if (resBean != null) {
                    val resName = resBean.path
                    val resType = resBean.type
                    if (resName != null && resType != null) {
                        // Example: a cached FONT "a.ttf" and an uncached FONT "b.ttf" give
                        // downloadStates {a.ttf=true, b.ttf=false} and resList {b.ttf=(FONT id,
                        // "")}. Missing non-font types go into resList but not into
                        // downloadStates.
                        if (ResourceCache.instance.getLocalPath(context, resName) == null) {
                            if (resType.toInt() == ResType.FONT.id) {
                                downloadStates[resName] = false
                            }
                            resList[resName] = Pair(resType.toInt(), "")
                        } else {
                            if (resType.toInt() == ResType.FONT.id) {
                                downloadStates[resName] = true
                            }
                        }
                    }
                }
            }

            // This checks the input list, not resList, so when every entry is already cached the
            // request is still made with an empty map.
            if (resBeanStrList.isEmpty() || resComponent == null) {
                Logger.debug("FontHelper", "download res 3")
                LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").post(true)
            } else {
                resComponent.requestMultieRemoteRes(
                    context, 1, resList,
                    object : IMultiDownloadCallback {
                        override fun onStart() {}
                        // Only font entries that reach ZIP_SUCCESS flip to true; others stay
                        // false. The end event is posted whatever the outcome.
                        override fun onFinish(list: MutableList<ResourceState>?) {
                            list?.forEach {
                                if (it.state == ResourceDownloadState.ZIP_SUCCESS &&
                                    resList[it.resName]?.first == ResType.FONT.id
                                ) {
                                    downloadStates[it.resName] = true
                                }
                            }
                            Logger.debug("FontHelper", "download res 2")
                            LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").post(true)
                        }

                        override fun onProgress(resName: String, progress: Int) {}
                    }
                )
            }
        }
    }

    private suspend fun requestListStep1() {
        withContext(Dispatchers.Main) {
            fontSource
        }
    }

    private suspend fun requestListStep2() {
        // Falls back to the cache file only when nothing is held in memory; the read runs on IO to
        // keep disk access off the main thread.
        if (remoteFonts.isEmpty()) {
            // Use cached
            val list = withContext(Dispatchers.IO) {
                readCachedFonts()
            }
            list?.forEach {
                remoteFonts.add(it)
            }
        }
        state = 2
        withContext(Dispatchers.Main) {
            fontSource
        }
    }

    private fun onRemoteListFailed(error: String) {
        // Drops every pending message and runnable on the shared main handler, as
        // onRemoteListLoaded also does.
        mainHandler.removeCallbacksAndMessages(null)
        state = 2
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                fontSource
            }
        }
    }

    private fun onRemoteListLoaded(groups: List<ResourceGroup>?) {
        mainHandler.removeCallbacksAndMessages(null)
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                groups?.forEach { group ->
                    for (resource in group.resourceList) {
                        val bean = EditFontRemoteBean(
                            resource.resShowName,
                            resource.v1PreviewUrl,
                            resource.packageUrl,
                            resource.chargeLevel
                        )
                        // Duplicate detection uses contains, so it depends on how
                        // EditFontRemoteBean defines equality.
                        if (!remoteFonts.contains(bean)) {
                            remoteFonts.add(bean)
                        }
                    }
                }
                // When no fonts were gathered, nothing is written, so the previous cache file and
                // its stored time stay as they were.
                if (remoteFonts.isEmpty()) {
                    state = 2
                    withContext(Dispatchers.Main) {
                        fontSource
                    }
                } else {
                    // Remember the fetch time and cache the list for offline use
                    SpHelper.put(appContext, "SP_KEY_RES_FONT_LIST", System.currentTimeMillis())
                    // Serializes the whole list, including fonts merged from earlier calls, so the
                    // file mirrors remoteFonts.
                    FileUtils.writeString(FaceDrivenCallback.json.toJson(remoteFonts), cachePath)
                    state = 2
                    withContext(Dispatchers.Main) {
                        fontSource
                    }
                }
            }
        }
    }

    interface FontSource

    /**
     * Returns null when readText or fromJsonToList yields null. Otherwise it returns a mutable
     * copy of the parsed list.
     */
    private fun readCachedFonts(): List<EditFontRemoteBean>? {
        return FileUtils.readText(appContext, cachePath)?.run {
            FaceDrivenCallback.json.fromJsonToList(this, EditFontRemoteBean::class.java)
                ?.toMutableList()
        }
    }

}
