/*
 * Sets the inherited observer to a TencentDrivenObserver built from the app context and launch
 * intent; the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.TencentDrivenObserver
import databinding.AiPreloadBinding

class TencentPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = TencentDrivenObserver(appContext, activity.intent)
    }


}
