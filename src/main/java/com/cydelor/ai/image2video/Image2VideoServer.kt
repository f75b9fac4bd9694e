/*
 * Turns each image-to-video, text-to-video, HD, AI-photo, sequence, LTX, GX and Veo call into a
 * fire-and-forget request on top of AiFaceServer. Almost every method launches a coroutine on the
 * inherited scope and hands it a block built from its arguments plus this server, the user id and
 * the caller's Context. None of them returns a value, and separate launches are not ordered, so a
 * query launched right after a create may run first. Only cancelAiPhotoTask builds, signs and
 * sends its request inline, reporting through callback when that is an AiVideoCallback.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiApiService
import com.cydelor.ai.base.AiFaceServer
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

/**
 * 图生视频服务
 */
open class Image2VideoServer(mContext: Context, mService: AiApiService) : AiFaceServer(mContext, mService) {
    /**
     * Every method declares its own context parameter, which shadows this field, so inside those
     * methods context means the argument passed in, not this one.
     */
    private val context = mContext

    companion object {
        /**
         * Lives in the companion, so one value is shared by all instances rather than held per
         * server; it starts at 0.
         */
        private var screenWith: Int = 0
    }

    /**
     * 创建照片检测任务
     */
    fun createPictureDetectTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrl: String,
        userLevel: Int = 0,
    ) {
        // The launch returns at once and the block runs later on scope, so detection has not
        // necessarily begun when this method returns.
        scope.launch { requestPictureDetectTask(signkey, imageUrl, this@Image2VideoServer, userid, context) }
    }


    fun createText2VideoTaskVidu(
        context: Context,
        userid: String,
        signkey: String,
        prompt: String,
        styleName: String,
        duration: Int,
        ratio: String,
        ifTest: Boolean,
        noticeFlag: Int,
        deviceToken: String,
        enhance: Boolean,
        extParam: HashMap<String, String>?,
    ) {
        // Arguments go to the block in its own parameter order, not this method's order; several
        // of them are Strings, so a swapped pair would still compile and send the wrong values.
        scope.launch { createText2VideoTaskViduRequest(signkey, noticeFlag, deviceToken, duration, prompt, enhance, styleName, ratio, ifTest, extParam, this@Image2VideoServer, userid, context) }
    }

    /**
     * The nullable duration and ratio are forwarded unchanged, so any handling of null is left to
     * the block.
     */
    fun createText2VideoUnifiedTask(
        context: Context,
        userid: String,
        signkey: String,
        prompt: String,
        duration: Int?,
        ratio: String?,
        userLevel: Int,
        deviceToken: String,
        ifTest: Boolean,
        extParams: HashMap<String, String>?,
    ) {
        // Here too the block's order differs from the declaration, with userLevel and deviceToken
        // moved ahead of prompt.
        scope.launch { createText2VideoUnifiedTaskRequest(signkey, userLevel, deviceToken, duration, prompt, ratio, ifTest, extParams, this@Image2VideoServer, userid, context) }
    }

    /**
     * 视频高清会话创建
     */
    fun createVideoHdTask(
        context: Context,
        userid: String,
        signkey: String,
        videoLocalPath: String,
        videoUrl: String,
        noticeFlag: Int,
        width: Int,
        height: Int,
        duration: Int,
        deviceToken: String,
        ifTest: Boolean,
        extParams: HashMap<String, String>?,
    ) {
        // Both the local path and the remote URL are forwarded together with the width, height and
        // duration the caller supplies; nothing here checks them.
        scope.launch { createVideoHdTaskRequest(videoLocalPath, signkey, videoUrl, duration, width, height, noticeFlag, deviceToken, ifTest, extParams, this@Image2VideoServer, userid, context) }
    }

    /**
     * 视频高清会话创建 走Vidu 服务
     */
    fun createVideoHdTaskVidu(
        context: Context,
        userid: String,
        signkey: String,
        taskId: String,
        noticeFlag: Int,
        deviceToken: String,
        ifTest: Boolean,
        extParams: HashMap<String, String>?,
    ) {
        // Unlike createVideoHdTask, this variant refers to an earlier job by taskId instead of
        // sending video details.
        scope.launch { Image2VideoServerBlocks.createVideoHdTaskVidu(signkey, taskId, noticeFlag, deviceToken, ifTest, extParams, this@Image2VideoServer, userid, context) }
    }

    /**
     * 查询视频高清会话任务
     */
    fun queryVideoHdTask(
        context: Context,
        userid: String,
        jobId: String,
        signKey: String,
        ifTest: Boolean
    ) {
        // The parameter is named signKey here but passed in the same first position that the
        // create methods use for signkey.
        scope.launch { queryVideoHdTask(signKey, jobId, ifTest, userid, context) }
    }

    fun queryText2VideoTask(
        context: Context,
        userid: String,
        jobId: String,
        signKey: String,
        ifTest: Boolean
    ) {
        // Same shape as queryVideoHdTask: the jobId, the test flag and the sign key are forwarded,
        // and any result is handled by the block.
        scope.launch { queryText2VideoTask(signKey, jobId, ifTest, userid, context) }
    }


    /**
     * 取消文字生成视频任务
     */
    fun cancelText2VideoTask(
        context: Context,
        userid: String,
        signkey: String,
        taskId: String
    ) {
        // The taskId is passed through unchanged; unlike cancelAiPhotoTask, the request is built
        // inside the block.
        scope.launch { runCancelText2VideoTask(signkey, taskId, userid, context) }
    }

    /**
     * 视频高清会话取消
     */
    fun cancelVideoHdTask(
        context: Context,
        userid: String,
        signkey: String,
        taskId: String
    ) {
        // Same pattern as cancelText2VideoTask, with a block of its own.
        scope.launch { runCancelVideoHdTask(signkey, taskId, userid, context) }
    }


    /**
     * GoogleTask接口
     */
    fun createGoogleVeoVideoTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        userLevel: Int,
        gid: String,
        deviceToken: String,
        ifTest: Boolean,
        prompt: String?,
        duration: Int?,
        enableAudio: Boolean?,
        extParams: HashMap<String, String>?,
    ) {
        // prompt, duration and enableAudio may be null and are forwarded as they are, with gid
        // placed after deviceToken.
        scope.launch { requestGoogleVeoVideoTask(signkey, imageUrls.toMutableList(), userLevel, deviceToken, gid, enableAudio, prompt, duration, ifTest, extParams, this@Image2VideoServer, userid, context) }
    }

    /**
     * AiPhoto接口
     */
    fun createAiPhotoTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrl: String,
        noticeFlag: Int = 0,
        poseSequenceId: String,
        deviceToken: String,
        videoRatio: String,
        ifTest: Boolean = false,
        enhance: Boolean = false,
        pixVerseId: String? = null,
    ) {
        // Callers can omit noticeFlag, ifTest, enhance and pixVerseId, which then default to 0,
        // false, false and null.
        scope.launch { runCreateAiPhotoTask(signkey, poseSequenceId, imageUrl, noticeFlag, deviceToken, videoRatio, enhance, pixVerseId, ifTest, userid, context) }
    }


    /**
     * AiPhoto 2.0 接口
     */
    fun createAiPhotoTaskV2(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        userLevel: Int,
        poseSequenceId: String?,
        effectType: Int?,
        deviceToken: String,
        ifTest: Boolean,
        duration: Int?,
        prompt: String?,
        enhance: Boolean?,
        extParams: HashMap<String, String>?,
    ) {
        // effectType and poseSequenceId are nullable here, unlike the required poseSequenceId of
        // createAiPhotoTask.
        scope.launch { requestAiPhotoV2(signkey, imageUrls.toMutableList(), userLevel, deviceToken, effectType, poseSequenceId, duration, prompt, enhance, ifTest, extParams, userid, context) }
    }

    /**
     * AiPhoto Vidu 接口
     */
    fun createAiPhotoTaskV3(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        userLevel: Int,
        pixVerseId: String,
        deviceToken: String,
        ifTest: Boolean,
        duration: Int?,
        prompt: String?,
        enhance: Boolean?,
        extParams: HashMap<String, String>?,
    ) {
        // pixVerseId is required here, while the V2 call takes poseSequenceId and effectType
        // instead.
        scope.launch { requestAiPhotoV3(signkey, imageUrls.toMutableList(), userLevel, deviceToken, pixVerseId, duration, prompt, enhance, ifTest, extParams, userid, context) }
    }

    /**
     * 创建序列视频任务
     */
    fun createAiSequenceVideoTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        userLevel: Int,
        poseSequenceId: String?,
        pixVerseId: String?,
        effectType: Int?,
        deviceToken: String,
        ifTest: Boolean,
        extParams: HashMap<String, String>?,
    ) {
        // extParams comes second in this block's order, right after signkey, unlike in the other
        // create blocks.
        scope.launch { createAiSequenceVideoTask(signkey, extParams, imageUrls, userLevel, deviceToken, effectType, poseSequenceId, pixVerseId, ifTest, this@Image2VideoServer, userid, context) }
    }


    /**
     * 创建 Ltx 视频任务 通用化
     */
    fun createAiVideoLtxTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        userLevel: Int,
        effectType: Int?
    ) {
        // Only images, level and effect type are sent; there is no device token, notice flag or
        // test flag.
        scope.launch { createAiVideoLtxTask(signkey, imageUrls, userLevel, effectType, this@Image2VideoServer, userid, context) }
    }

    /**
     * 创建 视频任务 通用化
     */
    fun createAiVideoUnifiedTask(
        context: Context,
        userid: String,
        signkey: String,
        noticeFlag: Int = 0,
        deviceToken: String,
        imageUrls: List<String>,
        pictureTemplateId: String? = null,
        sequenceTemplateId: String? = null,
        quality: String? = null,
        example: String,
        isTest: Boolean = false,
        extParams: HashMap<String, String>? = null,
    ) {
        // The caller's isTest is passed in the slot the other blocks fill with ifTest; the two
        // template ids and quality may be null.
        scope.launch { createAiVideoUnifiedTask(signkey, imageUrls, noticeFlag, deviceToken, pictureTemplateId, sequenceTemplateId, quality, example, isTest, extParams, this@Image2VideoServer, userid, context) }
    }


    fun queryAiVideoLtxTask(
        context: Context,
        userid: String,
        jobId: String,
        signKey: String,
    ) {
        // No test flag is forwarded, matching createAiVideoLtxTask, which takes none either.
        scope.launch { Image2VideoServerBlocks.queryAiVideoLtxTask(signKey, jobId, this@Image2VideoServer, userid, context) }
    }

    /**
     * GX视频接口
     */
    fun createGXAiVideoTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        userLevel: Int,
        effectType: Int?,
        imageEffectType: Int?,
        prompt: String?,
        quality: Int?,
    ) {
        // quality is an Int here, whereas createAiVideoUnifiedTask takes it as a String.
        scope.launch { requestGXAiVideoTask(signkey, imageUrls.toMutableList(), userLevel, effectType, imageEffectType, prompt, quality, this@Image2VideoServer, userid, context) }
    }

    /**
     * 查询ai写真任务
     */
    fun queryAiPhotoTask(
        context: Context,
        userid: String,
        jobId: String,
        signKey: String,
        ifTest: Boolean
    ) {
        // Forwards ifTest, whereas queryGXAiVideoTask forwards none.
        scope.launch { Image2VideoServerBlocks.queryAiPhotoTask(signKey, jobId, ifTest, this@Image2VideoServer, userid, context) }
    }

    /**
     * 查询GX视频任务
     */
    fun queryGXAiVideoTask(
        context: Context,
        userid: String,
        jobId: String,
        signKey: String
    ) {
        // Same shape as queryAiVideoLtxTask, with a different block.
        scope.launch { queryGXAiVideoTask(signKey, jobId, userid, context) }
    }

    /**
     * 取消ai写真任务
     */
    fun cancelAiPhotoTask(
        context: Context,
        userid: String,
        signkey: String,
        taskId: String
    ) {
        scope.launch {
            // runCatching catches every Throwable, including CancellationException, so cancelling
            // scope during the call is reported through onFailure instead of ending the coroutine
            // quietly.
            kotlin.runCatching {
                val timeStamp = System.currentTimeMillis()
                // Whole seconds since the epoch; the same value is signed and sent as timestamp,
                // so both must come from this one variable. For example, 12,345,678 ms gives
                // 12345.
                val curUnix = System.currentTimeMillis() / 1000
                // The signed input is the sign key followed directly by the seconds as text: key
                // "k" and 12345 give "k12345".
                val signature = CacheUtils.md5(signkey + curUnix)
                // 创建一个JSON对象
                val paramsObject = JSONObject();

                // 将参数添加到JSON对象中
                try {
                    // A JSONException is only printed, not rethrown, so the request still goes out
                    // with whatever the object holds.
                    paramsObject.put("taskId", taskId);
                } catch (e: JSONException) {
                    e.printStackTrace();
                }

                // The log tag still reads requestAiPhoto, although this is the cancel path.
                Log.d("Image2VideoServer", "requestAiPhoto paramsObject :$paramsObject")
                // 将JSON对象转换为字符串作为请求体
                val requestBody =
                    RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

                // A suspending call that runs inside the launched coroutine; pkgName comes from
                // the context parameter, not from the field.
                val res = service.cancelAiPhoto(
                    userId = userid,
                    timestamp = curUnix.toString(),
                    pkgName = context.packageName,
                    vcode = versionCode.toString(),
                    attachDetail = appKey,
                    signature = signature,
                    json = true,
                    body = requestBody
                )

                // The response becomes the runCatching value, so any response the call returns
                // goes to onSuccess; only thrown exceptions reach onFailure, and the callback must
                // check the response itself.
                res
            }.onSuccess { res ->
                Log.d("Image2VideoServer", "cancelAiPhotoTask onResponse : $res,body:${res.body()}")
                (callback as? AiVideoCallback)?.onResponse(res)
            }.onFailure {
                // If aiCallback is null or not an AiVideoCallback, the safe cast gives null and
                // the outcome is only logged; the same applies in onSuccess.
                Log.d("Image2VideoServer", "cancelAiPhotoTask onFailure : $it")
                (callback as? AiVideoCallback)?.onFailure(it)
            }
        }
    }

    /**
     * 取消GX视频任务
     */
    fun cancelGXAiVideoTask(
        context: Context,
        userid: String,
        signkey: String,
        taskId: String
    ) {
        // Unlike cancelAiPhotoTask, this cancel is delegated to a block rather than built inline.
        scope.launch { runCancelGXAiVideoTask(signkey, taskId, userid, context) }
    }
}
