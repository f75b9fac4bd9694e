package aitask

import com.cydelor.ai.swapface.SwapFaceUrl
import sign.ResultListener

/** Hears a face-swap AI task: its result with the mask (the task's onMaskAdded) or its failures. */
interface SwapFaceListener : ResultListener {
    fun onFinish(path: String?, maskUrl: SwapFaceUrl) {}

    fun onMaskFailure(maskUrl: SwapFaceUrl)

    override fun onMaskAdded(effectUrl: String?, maskUrl: SwapFaceUrl) = onFinish(effectUrl, maskUrl)

    override fun onMaskFailed(maskUrl: SwapFaceUrl) = onMaskFailure(maskUrl)
}
