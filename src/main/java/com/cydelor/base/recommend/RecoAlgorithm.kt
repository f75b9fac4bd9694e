/*
 * Turns a recommendation service's JSON reply into a TemplateGroup and hands it to callers through
 * callbacks. handleRecommendResponse parses the reply with Gson. On code 200 it tags every
 * returned template with the algorithm name as its group and posts the group to the success
 * callback on the main thread. It then stores the raw JSON through TemplateSourceManager on the IO
 * dispatcher. Other codes and thrown exceptions reach the fail callback on the main thread.
 */
package com.cydelor.base.recommend

import android.content.Context
import com.google.gson.Gson
import com.cydelor.base.bean.RecommendTemplateResponse
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.common.utils.AppContext
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RecoAlgorithm {
    private val context by lazy { AppContext.get() }

    /**
     * Built once, on first access, from the resIds of TemplateManager's local templates as
     * strings; later changes to the local templates are not reflected here.
     */
    private val templatesIds by lazy {
        mutableSetOf<String>().apply {
            TemplateManager.getLocalTemplates.forEach { add(it.resId.toString()) }
        }
    }

    /**
     * baseUrl is read only when the service is first built, so assigning baseUrl afterwards does
     * not change where requests go; only the connect timeout is set, to 5 seconds.
     */
    private val service by lazy {
        var builder = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
        Retrofit.Builder()
            .client(builder.build())
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FaceDrivenApi::class.java)
    }

    private var baseUrl = "https://api.recommend.example"

    /**
     * Each write copies the backing array, so iteration from another thread sees a stable
     * snapshot.
     */
    var templates = CopyOnWriteArrayList<TemplateItem>()

    fun reportEvent(eventType: String, templateId: Int) {

    }

    private fun currentTimeSeconds(): Long {
        // Integer division truncates, e.g. 12,999 ms gives 12 s.
        return System.currentTimeMillis() / 1000
    }

    private suspend fun handleRecommendResponse(jsonData: String, success: ((response: TemplateGroup) -> Unit)?, fail: ((error: String) -> Unit)?, context: Context) {
        try {
            val response: RecommendTemplateResponse? = Gson().fromJson(jsonData, RecommendTemplateResponse::class.java)
            // A null parse result or any other code, e.g. 404, goes to the else branch, which
            // reports "code = 404,  msg = <message>".
            if(response != null && response.code == 200) {
                val recommendTemplates = ArrayList<TemplateItem>()
                var algorithmModel = ""
                response.data?.let {
                    it.resources?.let {
                        recommendTemplates.addAll(it)
                    }
                    // A missing algorithm becomes an empty group name, and missing data or
                    // resources leaves the group with an empty list.
                    algorithmModel = it.algorithm ?: ""
                }
                val templateFilterFromLocal = TemplateGroup()
                // The seconds value is narrowed to Int to fit createTime.
                templateFilterFromLocal.createTime = currentTimeSeconds().toInt()
                templateFilterFromLocal.groupName = algorithmModel

                // 先把模板应用到模板中
                val templateIds = mutableSetOf<String>()
                for (i in recommendTemplates.indices) {
                    recommendTemplates[i].groupName = templateFilterFromLocal.groupName
                    templateIds.add(recommendTemplates[i].resId.toString())
                }
                templateFilterFromLocal.resourceList = recommendTemplates
                success?.let {
                    withContext(Dispatchers.Main) {
                        it.invoke(templateFilterFromLocal)
                    }
                }
                // Runs only after the success callback has returned, so callers get the results
                // before the cache is written.
                withContext(Dispatchers.IO) {
                    TemplateSourceManager.getInstance().saveRecoAlgorithmCache(context, jsonData)
                }
            } else {
                fail?.let {
                    withContext(Dispatchers.Main) {
                        it.invoke("code = ${response?.code},  msg = ${response?.message}")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception inside the try ends up here, including one thrown by the success
            // callback or the cache write, so fail can follow an earlier success.
            fail?.let {
                withContext(Dispatchers.Main) {
                    it.invoke("request error")
                }
            }
        }

    }
}
