package com.cydelor.edit

import channel.ChannelInfo
import com.cydelor.ai.base.AiRequest
import com.cydelor.base.ConfigHolder
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceManager
import com.cydelor.common.utils.AppContext

/**
     * apply resources action for each layer
     * */
class SetResToLayerAction(val activity: CombineEditActivity, val type: Int) : () -> Unit {

    /**
     * detailType 25 starts a face-swap task and 26 starts a predict task, unless type is 2. Any
     * other case only reports the layers as processed after 500 ms.
     */
    override fun invoke() {
        val detailType = CombineEditActivity.getTemplateItemOf(activity).categoryDetail?.detailList?.get(0)?.detailType
        if (detailType == 25 && type != 2) {
            val templateImages = Const.getSaveDir(AppContext.getContext(), true)
            val aiFaceLensManager = AiFaceManager
            aiFaceLensManager.init(AppContext.getContext())
            val aiRequest = AiRequest().apply {
                // Model ids come from a comma-separated string, so "a,b" gives [a, b].
                setModelIds(CombineEditActivity.getTemplateItemOf(activity).extraObject!!.modelId?.split(",") as MutableList<String>?)
                setSaveDir(templateImages)
                setUserId(ConfigHolder.getInstance().getUserId() ?: "")
                setChannel(ChannelInfo.getChannel())
                setSignKey(DESUtil().getDec("72UcMnmGjNw="))
            }
            activity.setSwapFaceTask(aiFaceLensManager.getSwapFaceClient().createTask(aiRequest))
            // With exactly three elements the last one is left out, so only the first two paths go
            // to the task.
            if (activity.getElements()?.size == 3) {
                activity.getElements()?.filterIndexed { index, _ ->
                    index != activity.getElements()?.lastIndex
                }?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startSwapFaceTask(it)
                }
            } else {
                activity.getElements()?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startSwapFaceTask(it)
                }
            }
        } else if (CombineEditActivity.getTemplateItemOf(activity).categoryDetail?.detailList?.get(0)?.detailType == 26 && type != 2) {
            val templateImages = Const.getSaveDir(AppContext.getContext(), true)
            val aiFaceLensManager = AiFaceManager
            aiFaceLensManager.init(AppContext.getContext())
            val aiRequest = AiRequest().apply {
                setTemplateId(CombineEditActivity.getTemplateItemOf(activity).templateId)
                setSaveDir(templateImages)
                setUserId(ConfigHolder.getInstance().getUserId() ?: "")
                setChannel(ChannelInfo.getChannel())
                setSignKey(DESUtil().getDec("72UcMnmGjNw="))
            }
            activity.setPredictTask(aiFaceLensManager.getPredictClient().createTask(aiRequest))
            // Same rule as the face-swap branch: with three elements, only the first two paths are
            // sent.
            if (activity.getElements()?.size == 3) {
                activity.getElements()?.filterIndexed { index, _ ->
                    index != activity.getElements()?.lastIndex
                }?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startPredictTask(it)
                }
            } else {
                activity.getElements()?.map {
                    it.localImageEffectPath
                }?.let {
                    activity.startPredictTask(it)
                }
            }
        } else {
            // If mHandler is null, onLayersProcessed is never triggered from here.
            activity.mHandler?.postDelayed(LayersProcessedTask(activity), 500L)
        }
    }
}
