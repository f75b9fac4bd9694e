package com.cydelor.base.view.aiface

import android.content.Context
import com.cydelor.ai.babypredictV2.BabyPredictClientV2
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.swapface.SwapFaceClient

/** The AI clients that the template effect job makes its face tasks with (held by AiFaceTaskHolder). */
object AiFaceManager {
    fun setup(context: Context) {
        AiFaceTaskHolder.initialize(context)
    }

    fun faceTaskFactory(): AiEngine = AiFaceTaskHolder.getFaceFusionManager()

    fun aigcTaskFactory(): AiEngine = AiFaceTaskHolder.getFaceFusionManager()

    fun getSwapFaceClient(): SwapFaceClient = AiFaceTaskHolder.getSwapFaceClient()

    fun getPredictClient(): BabyPredictClientV2 = AiFaceTaskHolder.getPredictClient()
}
