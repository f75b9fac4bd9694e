/*
 * Decides from the first detail entry's type how the layers get their resources. Type 25 builds a
 * face-swap task and type 26 a prediction task. Each task is stored on the activity before work
 * starts with the elements' effect paths. Any other type, a null detail, or a call with type 2
 * instead posts LayersProcessedTask after half a second.
 */
package com.cydelor.edit

import com.cydelor.ai.base.AiRequest
import com.cydelor.base.AppInfoManager
import com.cydelor.base.ChannelInfo
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceManager
import com.cydelor.common.utils.AppContext

/**
     * apply resources action for each layer
     * */
class SetResToLayerAction(val activity: CombineEditActivity, val type: Int) : () -> Unit {

    override fun invoke() {
        val detailType = activity.templateItem.categoryDetail?.detailList?.get(0)?.detailType
        // A null categoryDetail or detailList yields null here, which falls through to the delayed
        // post.
        if (detailType == 25 && type != 2) {
            val templateImages = Const.getSaveDir(AppContext.getContext(), true)
            val aiFaceLensManager = AiFaceManager
            // setup runs before the client is fetched for the task below.
            aiFaceLensManager.setup(AppContext.getContext())
            val aiRequest = AiRequest().apply {
                // modelId is comma-separated, so "a,b" gives two media ids; a null modelId gives
                // an empty list.
                mediaIds = activity.templateItem.extraObject!!.modelId?.split(",") as MutableList<String>? ?: mutableListOf()
                saveDir = templateImages
                // A null user id is sent as an empty string.
                userId = AppInfoManager.getInstance().getUserId() ?: ""
                channel = ChannelInfo.getInstance(AppContext.getContext())?.getChannelId()
                serviceSecret = DESUtil().getDec("72UcMnmGjNw=")
            }
            // The task is stored on the activity before startSwapFaceWork runs.
            activity.swapFaceTask = aiFaceLensManager.getSwapFaceClient().createTask(aiRequest)
            // With exactly three elements the last one is left out, so the paths from indices 0
            // and 1 are sent; any other count sends every path.
            if (activity.elements?.size == 3) {
                activity.elements?.filterIndexed { index, _ ->
                    index != activity.elements?.lastIndex
                }?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startSwapFaceWork(it as List<String>)
                }
            } else {
                activity.elements?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startSwapFaceWork(it as List<String>)
                }
            }
        } else if (activity.templateItem.categoryDetail?.detailList?.get(0)?.detailType == 26 && type != 2) {
            val templateImages = Const.getSaveDir(AppContext.getContext(), true)
            val aiFaceLensManager = AiFaceManager
            aiFaceLensManager.setup(AppContext.getContext())
            val aiRequest = AiRequest().apply {
                // This request carries the template id instead of media ids; a null id becomes
                // empty.
                resId = activity.templateItem.templateId.orEmpty()
                saveDir = templateImages
                userId = AppInfoManager.getInstance().getUserId() ?: ""
                channel = ChannelInfo.getInstance(AppContext.getContext())?.getChannelId()
                serviceSecret = DESUtil().getDec("72UcMnmGjNw=")
            }
            activity.predictTask = aiFaceLensManager.getPredictClient().createTask(aiRequest)
            // The same three-element rule applies as in the face-swap branch.
            if (activity.elements?.size == 3) {
                activity.elements?.filterIndexed { index, _ ->
                    index != activity.elements?.lastIndex
                }?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startBabyPredict(it as List<String>)
                }
            } else {
                activity.elements?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startBabyPredict(it as List<String>)
                }
            }
        } else {
            // onLayersProcessed runs 500 ms later through the activity's handler; nothing is
            // posted if mHandler is null.
            activity.mHandler?.postDelayed(LayersProcessedTask(activity), 500L)
        }
    }
}
