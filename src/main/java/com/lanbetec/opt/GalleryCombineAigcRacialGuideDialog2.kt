/*
 * A factory: each call builds an AigcGuideDialog on the assigned activity and registers it as that
 * activity's lifecycle observer, so activity must be set first.
 */
package com.lanbetec.opt

import com.lanbetec.AigcGuideDialog
import com.cydelor.base.BaseEditActivity

/** 创建 [AigcGuideDialog]，并让其观察 [activity] 的生命周期。 */
internal class GalleryCombineAigcRacialGuideDialog2 : () -> AigcGuideDialog {
    lateinit var activity: BaseEditActivity

    override operator fun invoke(): AigcGuideDialog {
        return AigcGuideDialog(activity).apply {
            activity.lifecycle.addObserver(this)
        }
    }
}
