/*
 * Sets the inherited observer to a CameraObserver built from the app context and launch intent;
 * the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.CameraObserver
import databinding.AiPreloadBinding

class VideoPickPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = CameraObserver(appContext, activity.intent)
    }


}
