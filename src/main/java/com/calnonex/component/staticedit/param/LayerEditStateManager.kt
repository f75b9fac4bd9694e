/*
 * Keeps per-layer editing state in four concurrent maps keyed by layer id: committed params, a
 * pending working copy of each param, committed action lists, and a cached working copy of each
 * list. Callers get a pending copy through getEditingParam and add actions to the cached list.
 * updateLayerParam then commits both and prunes actions whose settings are empty, while
 * takePendingParam or discardPendingParam drop the working copies. The action lists pick which
 * step's P2_1 path is used, by walking a fixed action chain that ends at SEGMENT. Params and lists
 * are saved to and loaded from JSON files, and bitmaps are reloaded from their stored paths.
 */
package com.calnonex.component.staticedit.param

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.edit.param.IBaseEditParam
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.stroke.StrokeType
import com.calnonex.component.staticedit.StaticModelUtil
import com.calnonex.component.staticedit.extension.isStyleTransformType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import util.BitmapUtil
import com.cydelor.common.utils.FileUtils

import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * 图层编辑状态管理类
 * 管理图层的编辑参数、动作列表和路径处理逻辑
 */
class LayerEditStateManager {
    // 存储所有图层参数的哈希表
    private val layerParams = ConcurrentHashMap<String, IBaseEditParam>()

    // 存储待处理的图层参数
    private val pendingParams = ConcurrentHashMap<String, IBaseEditParam>()

    // 存储各图层的动作列表
    private val actionLists = ConcurrentHashMap<String, MutableList<ActionType>>()

    // 缓存各图层的动作列表
    private val actionListCache = ConcurrentHashMap<String, MutableList<ActionType>>()

    /**
     * 获取图层的上一个动作
     * @param layerId 图层ID
     * @return 上一个动作类型
     */
    private fun getLastAction(layerId: String): ActionType? {
        // Reads the cached working list, so calling it creates that cache entry from the committed
        // list if none exists yet.
        val actionList = getOrCreateActionList(layerId)
        if (actionList.isEmpty()) return null
        return actionList.lastOrNull()
    }

    /**
     * 获取或创建图层的动作列表
     * @param layerId 图层ID
     * @return 动作列表
     */
    private fun getOrCreateActionList(layerId: String): MutableList<ActionType> {
        // The cache holds a copy of the committed list, so addAction changes stay out of
        // actionLists until updateLayerParam commits them. With no committed list, the cache
        // starts empty and is stored at once.
        return actionListCache[layerId] ?: run {
            val fullList = actionLists[layerId] ?: mutableListOf()
            fullList.toMutableList().apply {
                actionListCache[layerId] = this
            }
        }
    }

    /**
     * 获取有效动作
     * @param actionList 动作列表
     * @param currentAction 当前动作
     * @return 有效动作
     */
    private fun resolveValidAction(actionList: MutableList<ActionType>, currentAction: ActionType): ActionType? {
        // Starts one step past currentAction and follows the nextAction chain until it reaches an
        // action present in the list, or SEGMENT. Example: with list [OUTLINE, BLUR] and current
        // OUTLINE, it tries FILTER (absent), then MULTIEXP (absent), then BLUR, which is returned.
        var target = nextAction(currentAction)
        var targetIndex = actionList.indexOf(target)
        var result: ActionType? = null

        while (result == null) {
            if (targetIndex >= 0) {
                result = target
                break
            }
            target = nextAction(target)
            // SEGMENT maps to itself in nextAction, so it is returned whether or not the list
            // holds it, which always ends the loop.
            if (target == ActionType.SEGMENT) {
                result = target
                break
            }
            targetIndex = actionList.indexOf(target)
        }

        return result
    }

    /**
     * 获取下一个动作
     * @param actionType 当前动作类型
     * @return 下一个动作类型
     */
    private fun nextAction(actionType: ActionType) = when (actionType) {
        // Fixed chain walked by resolveValidAction; every other type, SEGMENT included, maps to
        // SEGMENT.
        ActionType.OUTLINE -> ActionType.FILTER
        ActionType.FILTER -> ActionType.MULTIEXP
        ActionType.MULTIEXP -> ActionType.BLUR
        ActionType.BLUR -> ActionType.BOKEH
        ActionType.BOKEH -> ActionType.SPLITCOLORS
        ActionType.SPLITCOLORS -> ActionType.STYLE_TRANSFORM
        ActionType.STYLE_TRANSFORM -> ActionType.BG
        ActionType.BG -> ActionType.SEGMENT
        else -> ActionType.SEGMENT
    }

    /**
     * 更新图层参数
     * @param layerId 图层ID
     * @param editParam 更新后的参数
     */
    @Synchronized
    fun updateLayerParam(layerId: String, editParam: IBaseEditParam) {
        // The old committed param gives up its bitmaps, and its paths fill in whichever of the P2
        // and P2_1 paths the new param left empty.
        layerParams[layerId]?.let {
            it.releaseBmp()
            it.p2_1 = null

            // 保持路径一致性
            if (editParam.p2_1Path.isEmpty()) editParam.p2_1Path = it.p2_1Path
            if (editParam.p2Path.isEmpty()) editParam.p2Path = it.p2Path
        }

        layerParams[layerId] = editParam
        pendingParams.remove(layerId)

        // The working list is taken out of the cache and pruned against the new param. OUTLINE
        // goes when there is no stroke, BG when bgPath is empty, style-transform types when stName
        // is empty, and VIDEO_SEGMENT when videoSegmentP2_1Path is empty. Types are compared by
        // their type value.
        val cache = actionListCache.remove(layerId)
        if (editParam.strokeType == StrokeType.NONE) {
            cache?.let { list ->
                val iter = list.iterator()
                while (iter.hasNext()) {
                    if (iter.next().type == ActionType.OUTLINE.type) iter.remove()
                }
            }
        }

        if (TextUtils.isEmpty(editParam.bgPath)) {
            cache?.let { list ->
                val iter = list.iterator()
                while (iter.hasNext()) {
                    if (iter.next().type == ActionType.BG.type) iter.remove()
                }
            }
        }

        if (TextUtils.isEmpty(editParam.stName)) {
            cache?.let { list ->
                val iter = list.iterator()
                while (iter.hasNext()) {
                    val action = iter.next()
                    if (isStyleTransformType(action.type)) iter.remove()
                }
            }
        }

        // 处理视频分割相关动作
        if (TextUtils.isEmpty(editParam.videoSegmentP2_1Path)) {
            cache?.let { list ->
                val iter = list.iterator()
                while (iter.hasNext()) {
                    if (iter.next().type == ActionType.VIDEO_SEGMENT.type) iter.remove()
                }
            }
        }

        // 更新动作列表
        cache?.let { list ->
            if (list.isNotEmpty()) {
                // Only a non-empty pruned list replaces the committed one. If pruning empties it,
                // or no working list was cached, actionLists keeps its old entry. The old
                // committed list object is cleared as it is replaced.
                actionLists.remove(layerId)?.clear()
                actionLists[layerId] = list
                Log.d("edit_param", "Update layer $layerId`s actionList: $list")
            }
        }

        // The new param is kept with its paths only; its bitmaps are released once it is stored.
        editParam.releaseBmp()
    }

    /**
     * 添加动作到动作列表
     * @param layerId 图层ID
     * @param actionType 动作类型
     */
    fun addAction(layerId: String, actionType: ActionType) {
        // Adds to the working list only, once per type, and re-sorts by priority so the list stays
        // in ascending priority order. An action already present is ignored. Unlike
        // updateLayerParam, this method is not synchronized.
        val actionList = getOrCreateActionList(layerId)

        if (!actionList.contains(actionType)) {
            actionList.add(actionType)
            if (actionList.size > 1) actionList.sortWith(compareBy { it.priority })
        }
    }

    /**
     * 设置待处理参数
     * @param layerId 图层ID
     * @param editParam 待处理参数
     */
    @Synchronized
    fun setPendingParam(layerId: String, editParam: IBaseEditParam) {
        // Replaces any earlier pending copy for the layer; getEditingParam then returns this
        // object.
        pendingParams[layerId] = editParam
    }

    /**
     * 设置掩码位图
     * @param layerId 图层ID
     * @param maskBmp 掩码位图
     * @param maskPath 掩码路径
     */
    fun setMaskBitmap(layerId: String, maskBmp: Bitmap, maskPath: String) {
        // Does nothing when the layer has no committed param. An empty maskPath keeps the stored
        // path while the bitmap is still set.
        val param = layerParams[layerId]
        param?.maskBmp = maskBmp
        if (maskPath.isNotEmpty()) param?.maskPath = maskPath
    }

    /**
     * 丢弃待处理参数并返回图层参数
     * @param layerId 图层ID
     * @return 图层参数
     */
    fun takePendingParam(layerId: String): IBaseEditParam? {
        // Drops the working copies: the pending param, after releasing its bitmaps, and the cached
        // action list. The committed param and actionLists stay as they were.
        val pendingParam = pendingParams.remove(layerId)
        pendingParam?.releaseBmp()

        actionListCache.remove(layerId)
        return layerParams[layerId]
    }

    /**
     * 清除图层的P2、P2_1位图及路径
     * @param layerId 图层ID
     */
    fun resetLayerBitmaps(layerId: String) {
        // Clears the committed param's P2 and P2_1 references and paths, and drops any pending
        // copy. Bitmaps are not recycled here.
        pendingParams.remove(layerId)
        layerParams[layerId]?.p2_1 = null
        layerParams[layerId]?.p2 = null
        layerParams[layerId]?.p2_1Path = ""
        layerParams[layerId]?.p2Path = ""
    }

    /**
     * 移除图层参数
     * @param layerId 图层ID
     */
    fun removeLayer(layerId: String) {
        // Removes the layer from all four maps without releasing bitmaps, unlike releaseAll.
        pendingParams.remove(layerId)
        layerParams.remove(layerId)
        actionLists.remove(layerId)
        actionListCache.remove(layerId)
    }

    /**
     * 丢弃图层的待处理参数
     * @param layerId 图层ID
     */
    fun discardPendingParam(layerId: String) {
        // Same clearing as takePendingParam, without returning the committed param.
        val p = pendingParams.remove(layerId)
        p?.releaseBmp()
        actionListCache.remove(layerId)
    }

    /**
     * 释放所有图层
     */
    fun releaseAll() {
        // Releases the bitmaps of both committed and pending params before their maps are cleared.
        // The two action maps are simply emptied.
        layerParams.forEach { (_, value) ->
            value.releaseBmp()
        }
        layerParams.clear()
        actionLists.clear()
        actionListCache.clear()
        pendingParams.forEach { (_, value) -> value.releaseBmp() }
        pendingParams.clear()
    }

    /**
     * 交换两个图层参数
     * @param firstId 图层ID1
     * @param secondId 图层ID2
     */
    fun swapLayers(firstId: String, secondId: String) {

        // All four maps are swapped the same way, so each id takes over the other's committed and
        // pending params, committed action list and working list. Swapping an id with itself
        // leaves everything unchanged.
        val layer1 = layerParams[firstId]
        val layer2 = layerParams[secondId]
        // Each id takes the other id's entry. If the other id has no entry, this id's entry is
        // removed.
        if (layer2 != null) layerParams[firstId] = layer2 else layerParams.remove(firstId)
        if (layer1 != null) layerParams[secondId] = layer1 else layerParams.remove(secondId)
        val pending1 = pendingParams[firstId]
        val pending2 = pendingParams[secondId]
        if (pending2 != null) pendingParams[firstId] = pending2 else pendingParams.remove(firstId)
        if (pending1 != null) pendingParams[secondId] = pending1 else pendingParams.remove(secondId)
        val acts1 = actionLists[firstId]
        val acts2 = actionLists[secondId]
        if (acts2 != null) actionLists[firstId] = acts2 else actionLists.remove(firstId)
        if (acts1 != null) actionLists[secondId] = acts1 else actionLists.remove(secondId)
        val cache1 = actionListCache[firstId]
        val cache2 = actionListCache[secondId]
        if (cache2 != null) actionListCache[firstId] = cache2 else actionListCache.remove(firstId)
        if (cache1 != null) actionListCache[secondId] = cache1 else actionListCache.remove(secondId)
    }

    /**
     * 获取图层的第一个动作
     * @param layerId 图层ID
     * @return 第一个动作类型
     */
    fun getFirstAction(layerId: String): ActionType? {
        // Uses the working list, which addAction keeps sorted by priority, so the result is the
        // action with the smallest priority.
        val actionList = getOrCreateActionList(layerId)
        return if (actionList.isEmpty()) null else actionList[0]
    }

    /**
     * 根据最后一个动作获取有效的P2_1路径
     * @param layerId 图层ID
     * @return P2_1路径
     */
    fun getValidActionPath(layerId: String): String {
        // The last action in the working list is the starting point, and getActionP2_1Path then
        // resolves the next present action after it. With no actions, SEGMENT is passed instead,
        // and an empty list resolves to SEGMENT as well.
        val nextAction = getLastAction(layerId)
        if (nextAction != null) {
            return getActionP2_1Path(layerId, nextAction)
        }
        return getActionP2_1Path(layerId, ActionType.SEGMENT)
    }

    /**
     * 获取图层参数
     * @param layerId 图层ID
     * @return 图层参数
     */
    fun getLayerParam(layerId: String): IBaseEditParam? {
        return layerParams[layerId]
    }

    /**
     * 获取图层路径参数
     * @return 图层路径参数
     */
    fun getLayerPaths(): Map<String, Triple<String, String, String>> {
        // Each value is cast to LayerEditParam, so any other IBaseEditParam type would throw
        // ClassCastException. The Triple order is p2Path, p2_1Path, strokeBmpPath.
        return layerParams.mapValues {
            Triple(
                (it.value as LayerEditParam).p2Path,
                (it.value as LayerEditParam).p2_1Path,
                (it.value as LayerEditParam).strokeBmpPath
            )
        }
    }

    /**
     * 获取待处理图层参数
     * @param layerId 图层ID
     * @return 待处理图层参数
     */
    @Synchronized
    fun getEditingParam(layerId: String): IBaseEditParam {
        // An existing pending copy is returned as is. Otherwise a blank LayerEditParam is stored
        // as committed if the layer has none, and a copy of the committed param becomes the
        // pending one. Edits to that copy do not touch layerParams until updateLayerParam. Shares
        // the instance lock with updateLayerParam and setPendingParam.
        return pendingParams[layerId] ?: run {
            val currentParam = layerParams[layerId] ?: LayerEditParam().also {
                layerParams[layerId] = it
            }

            val newParam = (currentParam as LayerEditParam).copy()
            pendingParams[layerId] = newParam
            newParam
        }
    }

    /**
     * 获取下一个动作
     * @param layerId 图层ID
     * @param actionType 当前动作
     * @return 下一个动作类型
     */
    fun getNextAction(layerId: String, actionType: ActionType): ActionType? {
        // Registers actionType in the working list first, so the list is sorted before the lookup.
        // Returns null for a non-param action, for the last action in the list, or when the
        // following action is a non-param action. Example: with sorted list [OUTLINE, FILTER,
        // BLUR], FILTER gives BLUR if BLUR is a param action.
        addAction(layerId, actionType)
        if (actionType.isNotParamAction) return null
        val actionList = getOrCreateActionList(layerId)
        Logger.debug("edit_param", "layer $layerId`s action list: $actionList")
        val index = actionList.indexOf(actionType)
        val nextAction = if (index + 1 < actionList.size) actionList[index + 1] else null
        return when {
            (nextAction?.isNotParamAction != true) -> nextAction
            else -> null
        }
    }

    /**
     * 获取动作的P2_1路径
     * @param layerId 图层ID
     * @param currentType 当前动作
     * @return P2_1路径
     */
    fun getActionP2_1Path(layerId: String, currentType: ActionType): String {
        // Both reads create missing entries as a side effect: a cached working list and a pending
        // param copy. The path comes from the pending param, not the committed one.
        val actionList = getOrCreateActionList(layerId)
        val param = getEditingParam(layerId)

        // An empty list maps straight to SEGMENT. Otherwise resolveValidAction picks the next
        // present action after currentType.
        val validAction = if (actionList.isEmpty()) ActionType.SEGMENT
        else resolveValidAction(actionList, currentType) ?: ActionType.SEGMENT

        Log.d("edit_param", "${currentType.name}`s pre valid Action is ${validAction.name}")

        return (param as LayerEditParam).getP2_1Path(validAction)
    }

    /**
     * 设置用户位图路径
     * @param layerId 图层ID
     * @param userBmpPath 路径
     */
    fun setUserBmpPath(layerId: String, userBmpPath: String) {
        // Writes to the committed param, creating a blank one if needed. A pending copy made
        // earlier keeps its old inputBmpPath.
        val param = layerParams[layerId] ?: LayerEditParam()
        param.inputBmpPath = userBmpPath
        layerParams[layerId] = param
    }

    /**
     * 检查图层是否有动作
     * @param layerId 图层ID
     * @return 是否有动作
     */
    fun hasActions(layerId: String): Boolean {
        // Checks committed lists only. Actions added since the last updateLayerParam sit in the
        // cache and don't count.
        return actionLists[layerId]?.isNotEmpty() == true
    }

    /**
     * 加载动作列表
     * @param path JSON路径
     */
    fun loadActionLists(path: String) {
        // A missing file, a directory or empty text returns early and leaves the current lists.
        val jsonString = File(path).takeIf { it.isFile }?.readText(Charsets.UTF_8)
        if (TextUtils.isEmpty(jsonString)) return

        try {
            // The map is cleared only after parsing succeeds, so a failed parse keeps the current
            // lists. Parse failures are caught and logged here.
            val listMap = Gson().fromJson<Map<String, MutableList<ActionType>>>(
                jsonString,
                object : TypeToken<Map<String?, MutableList<ActionType?>?>?>() {}.getType()
            )

            // 处理有效动作Map
            actionLists.clear()

            // Cached working lists are not touched, so getOrCreateActionList keeps returning any
            // cached copy over the loaded list.
            listMap.forEach { (layerId, actions) ->
                actionLists[layerId] = actions
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Logger.debug("edit_param", "recover invalid Action JSON Str $jsonString")
        }
    }

    /**
     * 恢复图层位图
     * @param context 上下文
     * @param layerId 图层ID
     */
    fun recoverLayerBitmaps(context: Context, layerId: String) {
        // Recycles the bitmaps of every layer, not only layerId, then reloads the P2_1,
        // background, mask and stroke bitmaps for this layer from non-empty paths. P2 is not
        // reloaded. An unknown layerId leaves every layer without bitmaps.
        recycleBitmaps()
        val param = layerParams[layerId]
        if (!TextUtils.isEmpty(param?.p2_1Path)) param?.p2_1 = StaticModelUtil.loadBitmap(
            context,
            param?.p2_1Path
        )
        if (!TextUtils.isEmpty(param?.bgPath)) param?.bgBmp = StaticModelUtil.loadBitmap(
            context,
            param?.bgPath
        )
        if (!TextUtils.isEmpty(param?.maskPath)) param?.maskBmp = StaticModelUtil.loadBitmap(
            context,
            param?.maskPath
        )
        if (!TextUtils.isEmpty(param?.strokeBmpPath)) param?.strokeBmp =
            StaticModelUtil.loadBitmap(context, param?.strokeBmpPath)
    }

    /**
     * 加载图层参数
     * @param path JSON路径
     */
    fun loadLayerParams(path: String) {
        Logger.debug("edit_param", "recover valid Action JSON Path $path")
        val jsonString = File(path).takeIf { it.isFile }?.readText(Charsets.UTF_8)
        Logger.debug("edit_param", "recover valid Action JSON Str $jsonString")

        if (TextUtils.isEmpty(jsonString)) {
            return
        }

        // Same flow as loadActionLists: a missing or empty file returns early, and layerParams is
        // cleared only after parsing succeeds. Here any Exception is caught. Pending params and
        // action lists are left as they are.
        try {
            val listMap = Gson().fromJson<Map<String, LayerEditParam>>(
                jsonString,
                object : TypeToken<Map<String?, LayerEditParam?>?>() {}.getType()
            )

            // 处理有效图层Map
            layerParams.clear()

            listMap.forEach { (layerId, param) ->
                layerParams[layerId] = param
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.debug("edit_param", "recover invalid Param JSON Str $jsonString")
        }
    }

    /**
     * 回收位图资源
     */
    fun recycleBitmaps() {
        // Recycles and drops the five bitmaps of each committed param. uiP2_1 and pending params
        // are left untouched.
        layerParams.forEach { (_, param) ->
            BitmapUtil.recycle(
                param.p2_1,
                param.p2,
                param.bgBmp,
                param.maskBmp,
                param.strokeBmp
            )
            param.p2_1 = null
            param.p2 = null
            param.bgBmp = null
            param.maskBmp = null
            param.strokeBmp = null
        }
    }

    /**
     * 清除所有图层的P2_1位图
     */
    fun clearP2_1Bitmaps() {
        // Drops references only; the bitmaps are not recycled.
        layerParams.forEach { (_, param) ->
            param.p2_1 = null
        }
    }

    /**
     * 保存动作列表
     * @param path JSON路径
     * @return 保存结果
     */
    fun saveActionLists(path: String): Boolean {
        // Only the committed actionLists are serialized; cached working lists are not saved.
        // Returns false only for a caught IOException.
        Logger.debug("edit_param", "saved valid Action JSON Path $path")
        val gson = Gson()

        // 序列化并写入文件
        val jsonString = gson.toJson(actionLists)
        Logger.debug("edit_param", "valid Action JSON Str $jsonString")

        try {
            FileUtils.writeString(jsonString, path)
            return true
        } catch (ex: IOException) {
            return false
        }
    }

    /**
     * 保存所有参数
     * @param path JSON路径
     * @return 保存结果
     */
    fun saveParams(path: String): Boolean {
        // Every bitmap field, uiP2_1 included, is nulled on each committed param before
        // serializing, so the JSON carries paths and settings but no image data. The bitmaps are
        // not recycled, and recoverAllBmp reloads them from the paths. Pending params are not
        // saved.
        layerParams.forEach { (_, param) ->
            param.p2_1 = null
            param.p2 = null
            param.strokeBmp = null
            param.bgBmp = null
            param.maskBmp = null
            param.uiP2_1 = null
        }

        // 序列化并写入文件
        val jsonString = Gson().toJson(layerParams)
        Logger.debug("edit_param", "valid Param JSON Str $jsonString")

        try {
            FileUtils.writeString(jsonString, path)
            return true
        } catch (ex: IOException) {
            return false
        }
    }

    /**
     * 恢复所有位图
     * @param context 上下文
     */
    suspend fun recoverAllBmp(context: Context) {
        // Loads on the IO dispatcher. Unlike recoverLayerBitmaps, it covers every layer, includes
        // P2 and does not recycle first. An empty path leaves that field unchanged.
        withContext(Dispatchers.IO) {
            layerParams.forEach { (_, param) ->
                if (!TextUtils.isEmpty(param.p2_1Path)) param.p2_1 =
                    StaticModelUtil.loadBitmap(context, param.p2_1Path)
                if (!TextUtils.isEmpty(param.p2Path)) param.p2 =
                    StaticModelUtil.loadBitmap(context, param.p2Path)
                if (!TextUtils.isEmpty(param.bgPath)) param.bgBmp =
                    StaticModelUtil.loadBitmap(context, param.bgPath)
                if (!TextUtils.isEmpty(param.maskPath)) param.maskBmp =
                    StaticModelUtil.loadBitmap(context, param.maskPath)
                if (!TextUtils.isEmpty(param.strokeBmpPath)) {
                    param.strokeBmp = StaticModelUtil.loadBitmap(context, param.strokeBmpPath)
                }
            }
        }
    }
}
