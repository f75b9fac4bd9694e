package aitask

import sign.ResultListener

/** Hears a baby-predict AI task: its result picture (from the task's onImage) or its failure. */
interface BabyPredictListener : ResultListener {
    fun onUrlFailed(url: String)

    fun onFinish(path: String?, url: String) {}

    override fun onImage(effectUrl: String?, url: String) = onFinish(effectUrl, url)
}
