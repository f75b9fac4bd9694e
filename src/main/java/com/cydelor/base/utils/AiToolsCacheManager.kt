/*
 * Stores an AiToolsResponse as JSON in one file under the app's files directory and reads it back,
 * treating the data as stale after 24 hours. saveAiToolsData sets cacheTime before it serializes,
 * and the read path measures age from that stored value, while isCacheValid uses the file's
 * modification time instead. Every method except isCacheValid works in a GlobalScope coroutine on
 * Dispatchers.IO and delivers its result through callbacks on Dispatchers.Main. The two list
 * getters reuse the cached read and add an empty-list check, and every method builds the same file
 * path from context.filesDir.
 */
package com.cydelor.base.utils

import android.content.Context
import com.google.gson.Gson
import com.cydelor.base.bean.AiLabGroup
import com.cydelor.base.bean.AiToolsResponse
import com.cydelor.base.bean.ToolGroup
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import java.io.File
import kotlinx.coroutines.launch

/**
 * AI工具缓存管理器
 * 提供AI工具数据的缓存读取功能
 */
object AiToolsCacheManager {
    
    /**
     * 获取缓存的Gson实例
     */
    private val gson = Gson()

    /**
     * 读取缓存的AI工具数据
     * @param context 上下文
     * @param successCallback 成功回调
     * @param failedCallback 失败回调
     */
    fun getCachedAiToolsData(
        context: Context,
        successCallback: (AiToolsResponse) -> Unit,
        failedCallback: ((String) -> Unit)?
    ) {
        Logger.info("AiToolsCacheManager", "开始获取AI工具缓存数据")
        
        // The method returns at once, and exactly one of the two callbacks later runs on the main
        // thread. If successCallback throws inside the try, the generic catch reports the
        // exception through failedCallback.
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val cachePath = "${context.filesDir}/ai_tools_cache.json"
                val cacheFile = File(cachePath)
                
                // This check returns early so that a first run with no saved data reaches
                // failedCallback without trying a read.
                if (!cacheFile.exists()) {
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        failedCallback?.invoke("缓存文件不存在")
                    }
                    return@launch
                }
                
                val cacheContent = FileUtils.readText(context, cachePath)
                // A null or empty read is treated as a failure, because parsing an empty string
                // gives null instead of an object.
                if (cacheContent.isNullOrEmpty()) {
                    Logger.debug("AiToolsCacheManager", "缓存文件为空或不存在")
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        failedCallback?.invoke("缓存文件为空或不存在")
                    }
                    return@launch
                }
                
                // Gson can return null for content it maps to nothing, such as the JSON literal
                // null, so the next check is still needed.
                val aiToolsResponse = gson.fromJson(cacheContent, AiToolsResponse::class.java)
                if (aiToolsResponse == null) {
                    Logger.error("AiToolsCacheManager", "缓存数据解析失败")
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        failedCallback?.invoke("缓存数据解析失败")
                    }
                    return@launch
                }
                
                // 检查缓存是否过期（24小时）
                val cacheTime = aiToolsResponse.cacheTime
                val currentTime = System.currentTimeMillis()
                // Age is measured from the cacheTime saved by saveAiToolsData, not from the file
                // timestamp. A cacheTime that was never set and left at 0 produces a very large
                // age, so that data is reported as expired.
                val cacheAgeMs = currentTime - cacheTime
                // The limit is 86,400,000 ms and fits in an Int.
                val cacheExpirationMs = 24 * 60 * 60 * 1000 // 24小时
                
                // The comparison is strict, so data exactly 24 hours old still counts as valid.
                // For example, data read 25 hours after saving has an age of 90,000,000 ms, which
                // is greater than 86,400,000, so it is expired.
                if (cacheAgeMs > cacheExpirationMs) {
                    // Integer division rounds down, so an age of 25.9 hours is logged as 25.
                    val cacheAgeHours = cacheAgeMs / 1000 / 60 / 60
                    Logger.debug("AiToolsCacheManager", "缓存已过期，缓存时间: ${cacheAgeHours}小时前")
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        failedCallback?.invoke("缓存已过期")
                    }
                    return@launch
                }
                
                Logger.debug("AiToolsCacheManager", "成功获取AI工具缓存数据")
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    successCallback(aiToolsResponse)
                }
            } catch (e: com.google.gson.JsonSyntaxException) {
                Logger.error("AiToolsCacheManager", "JSON解析异常: ${e.message}")
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    failedCallback?.invoke("JSON解析异常: ${e.message}")
                }
            } catch (e: Exception) {
                Logger.error("AiToolsCacheManager", "获取AI工具缓存数据失败: ${e.message}")
                e.printStackTrace()
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    failedCallback?.invoke("获取缓存数据失败: ${e.message}")
                }
            }
        }
    }
    
    /**
     * 从缓存中获取AI实验室分组列表
     * @param context 上下文
     * @param successCallback 成功回调，返回AI实验室分组列表
     * @param failedCallback 失败回调
     */
    fun getAiLabGroupList(
        context: Context,
        successCallback: (List<AiLabGroup>) -> Unit,
        failedCallback: ((String) -> Unit)?
    ) {
        // The lambda runs on the main thread, so the empty-list failure is also delivered there.
        // Read errors pass straight through to failedCallback.
        getCachedAiToolsData(context, { aiToolsResponse ->
            val aiLabGroups = aiToolsResponse.aiLabGroupList
            // A null list and an empty list both count as failure, so successCallback always
            // receives at least one group.
            if (aiLabGroups.isNullOrEmpty()) {
                failedCallback?.invoke("AI实验室分组列表为空")
            } else {
                successCallback(aiLabGroups)
            }
        }, failedCallback)
    }
    
    /**
     * 从缓存中获取工具分组列表
     * @param context 上下文
     * @param successCallback 成功回调，返回工具分组列表
     * @param failedCallback 失败回调
     */
    fun getToolGroupList(
        context: Context,
        successCallback: (List<ToolGroup>) -> Unit,
        failedCallback: ((String) -> Unit)?
    ) {
        // This behaves the same as getAiLabGroupList, but the error lambda wraps failedCallback
        // and drops the call when it is null.
        getCachedAiToolsData(context, { aiToolsResponse ->
            val toolGroups = aiToolsResponse.toolGroupList
            if (toolGroups.isNullOrEmpty()) {
                failedCallback?.invoke("工具分组列表为空")
            } else {
                successCallback(toolGroups)
            }
        }, { error ->
            failedCallback?.invoke(error)
        })
    }
    
    /**
     * 检查缓存是否有效
     * @param context 上下文
     * @return 缓存是否有效
     */
    fun isCacheValid(context: Context): Boolean {
        // This check runs synchronously on the caller's thread and does not read or parse the
        // file, so a file that exists but is corrupt still counts as valid here.
        try {
            val cachePath = "${context.filesDir}/ai_tools_cache.json"
            val cacheFile = File(cachePath)
            
            if (!cacheFile.exists()) {
                return false
            }
            
            // Age here comes from the file's modification time rather than the stored cacheTime,
            // so the result can differ from the check in getCachedAiToolsData.
            val cacheFileLastModified = cacheFile.lastModified()
            val currentTime = System.currentTimeMillis()
            val cacheAgeMs = currentTime - cacheFileLastModified
            val cacheExpirationMs = 24 * 60 * 60 * 1000 // 24小时
            
            // The inclusive comparison matches the read path, so 24 hours exactly is still valid.
            return cacheAgeMs <= cacheExpirationMs
        } catch (e: Exception) {
            Logger.error("AiToolsCacheManager", "检查缓存有效性失败: ${e.message}")
            return false
        }
    }
    
    /**
     * 保存AI工具数据到缓存
     * @param context 上下文
     * @param aiToolsResponse AI工具响应数据
     * @param completion 完成回调，返回是否保存成功
     */
    fun saveAiToolsData(
        context: Context,
        aiToolsResponse: AiToolsResponse,
        completion: ((Boolean) -> Unit)?
    ) {
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                // 设置当前时间为缓存时间
                aiToolsResponse.cacheTime = System.currentTimeMillis()
                
                val jsonString = gson.toJson(aiToolsResponse)
                val cachePath = "${context.filesDir}/ai_tools_cache.json"
                
                // The existing file is overwritten with the new JSON. Any exception thrown here
                // ends in completion(false).
                FileUtils.writeString(jsonString, cachePath)
                
                Logger.debug("AiToolsCacheManager", "AI工具数据缓存保存成功")
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    completion?.invoke(true)
                }
            } catch (e: Exception) {
                Logger.error("AiToolsCacheManager", "保存AI工具数据缓存失败: ${e.message}")
                e.printStackTrace()
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    completion?.invoke(false)
                }
            }
        }
    }
    
    /**
     * 清除AI工具缓存
     * @param context 上下文
     * @param completion 完成回调，返回是否清除成功
     */
    fun clearAiToolsCache(
        context: Context,
        completion: ((Boolean) -> Unit)? = null
    ) {
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val cachePath = "${context.filesDir}/ai_tools_cache.json"
                val cacheFile = File(cachePath)
                
                // A missing file counts as success, so clearing an already-empty cache reports
                // true. Only a failed delete() returns false.
                var isSuccess = true
                if (cacheFile.exists()) {
                    isSuccess = cacheFile.delete()
                } else {
                    isSuccess = true
                }
                Logger.debug("AiToolsCacheManager", "AI工具缓存清除${if (isSuccess) "成功" else "失败"}")
                
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    completion?.invoke(isSuccess)
                }
            } catch (e: Exception) {
                Logger.error("AiToolsCacheManager", "清除AI工具缓存失败: ${e.message}")
                e.printStackTrace()
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    completion?.invoke(false)
                }
            }
        }
    }
}
