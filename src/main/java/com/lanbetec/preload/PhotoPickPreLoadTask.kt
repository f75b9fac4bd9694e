/*
 * Sets the inherited observer to a VideoPickObserver built from the app context and launch intent;
 * the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.VideoPickObserver
import databinding.AiPreloadBinding

class PhotoPickPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = VideoPickObserver(appContext, activity.intent)
    }


}
