/*
 * Sets the inherited observer to an AlbumObserver built from the app context and launch intent;
 * the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.AlbumObserver
import databinding.AiPreloadBinding

class CameraPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = AlbumObserver(appContext, activity.intent)
    }


}
