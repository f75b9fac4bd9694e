/*
 * Sends two kinds of signed JSON requests through AiApiService, each on a coroutine from the
 * parent's scope: an AIGC generation task and a picture-detect task. Each request signs signkey
 * plus a timestamp in seconds, builds an application/json body, and sends the user id, timestamp,
 * package name, client type and client tag with it. Results are not returned. AIGC outcomes go to
 * the callback held by the parent, and picture-detect outcomes go to the local listener.
 * setListener fills both, so it must be called before a request for that request's result to be
 * seen.
 */
package com.cydelor.ai.makeupTask

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.cydelor.ai.aigc.AIGCServer
import com.cydelor.ai.aigc.AigcCallback
import com.cydelor.ai.base.AiApiService
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

class MakeupServer(private val context: Context, service: AiApiService) :
    AIGCServer(context, service) {

    /**
     * Receives picture-detect results. It is set only through setListener, which also gives the
     * same object to the parent as its callback.
     */
    private var listener: MakeupCallback? = null

    /**
     * 下发任务
     * @param userid String 用户id
     * @param signkey  String 签名key
     * @param imageUrls List<String> 图片url list
     */
    override fun requestAIGC(
        context: Context,
        userid: String,
        signkey: String,
        params: HashMap<String, String>,
        imageUrls: List<String>,
        level: Int,
        token: String,
        type: Int
    ) {
        // Everything inside runCatching is caught, including building the JSON, reading the
        // display and calling the service. A thrown error therefore reaches callers only through
        // onAigcFailure.
        scope.launch {
            runCatching {
                val timeStamp = System.currentTimeMillis() / 1000
                val random = System.currentTimeMillis()
                // The timestamp is in whole seconds and is sent as the same value that was signed.
                // For example, 1700000000123 ms gives a timestamp of 1700000000.
                val sign = CacheUtils.md5(signkey + timeStamp)
                val paramsObject = JSONObject()

                paramsObject.put("style", "aiGenerate")
                // An empty map writes no params key. Otherwise the map is turned into a JSON
                // string and stored as a string value, not as a nested object.
                if (params.size > 0) {
                    val paramsJsonObject = JSONObject()
                    try {
                        for (key in params.keys) {
                            paramsJsonObject.put(key, params[key])
                        }
                        paramsObject.put("params", paramsJsonObject.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val jsonArray = JSONArray()
                // Each URL becomes an object that carries its list position, so two URLs a and b
                // give [{index:0,imgUrl:a},{index:1,imgUrl:b}]. A failed put drops only that
                // entry.
                for ((index, value) in imageUrls.withIndex()) {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("index", index)
                        jsonObject.put("imgUrl", value)
                        jsonArray.put(jsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                paramsObject.put("requestUrls", jsonArray)
                // This is the outer envelope: styleParams holds the object built above, next to
                // level, token and width.
                val paramsObject1 = JSONObject()
                try {
                    paramsObject1.put("styleParams", paramsObject)
                    paramsObject1.put("level", level)
                    paramsObject1.put("token", token)
                    // The display is read only while screenWidth is still zero, and the width
                    // found is reused by later requests.
                    if (screenWidth == 0) {
                        val windowManager =
                            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val displayMetrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(displayMetrics)
                        screenWidth = displayMetrics.widthPixels
                    }
                    paramsObject1.put("width", screenWidth)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d(TAG, "requestAIGC paramsObject :$paramsObject1")
                val body = RequestBody.create(
                    "application/json".toMediaTypeOrNull(), paramsObject1.toString()
                )
                val packageName = context.packageName
                // The value this call returns is the response that onSuccess receives.
                service.requestAigc(
                    userid,
                    timeStamp.toString(),
                    packageName,
                    versionCode.toString(),
                    appKey,
                    sign,
                    true,
                    body
                )
            }.onSuccess { response ->
                Log.d(TAG, "requestAIGC onResponse : $response,body:${response.body()}")
                (callback as AigcCallback?)?.onRequestSuccess(response)
            }.onFailure { t ->
                Log.d(TAG, "requestAIGC onFailure : $t")
                (callback as AigcCallback?)?.onRequestFailure(t)
            }
        }
    }

    /**
     * Uses the same sign and header fields as requestAIGC but sends a flat body,
     * {imageUrls:[...]}, holding the URLs in their given order.
     */
    fun createPictureDetectTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>
    ) {
        scope.launch {
            kotlin.runCatching {
                val timeStamp = System.currentTimeMillis() / 1000
                val random = System.currentTimeMillis()
                //生成sign
                val sign = CacheUtils.md5(signkey + timeStamp)
                val paramsObject = JSONObject()
                val jsonArray = JSONArray()
                try {
                    for (url in imageUrls) {
                        jsonArray.put(url)
                    }
                    paramsObject.put("imageUrls", jsonArray)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d(TAG, "getFaceInfo paramsObject :$paramsObject")
                val body =
                    RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                service.createPictureDetectTask(
                    userid,
                    timeStamp.toString(),
                    context.packageName,
                    versionCode.toString(),
                    appKey,
                    sign,
                    true,
                    body
                )
            }.onSuccess { response ->
                Log.d(TAG, "createPictureDetectTask onResponse : $response,body:${response.body()}")
                // Picture-detect results go only to listener, not to the parent callback. If no
                // listener is set, they are dropped.
                listener?.onPictureDetectResponse(response)
            }.onFailure { t ->
                Log.d(TAG, "createPictureDetectTask onFailure : $t")
                listener?.onPictureDetectFailure(t)
            }
        }
    }

    /**
     * Storing the listener here and also passing it to super.setCallback lets one MakeupCallback
     * receive both AIGC and picture-detect results. Passing null clears both.
     */
    fun setListener(listener: MakeupCallback?) {
        this.listener = listener
        super.setCallback(listener)
    }

    companion object {
        private const val TAG = "MakeupServer"
    }
}
