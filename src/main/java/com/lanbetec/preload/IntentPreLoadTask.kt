/*
 * Sets the inherited observer to an Image2VideoObserver built from the app context and launch
 * intent; the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.Image2VideoObserver
import databinding.AiPreloadBinding

class IntentPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = Image2VideoObserver(appContext, activity.intent)
    }


}
