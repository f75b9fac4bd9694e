/*
 * Sets the inherited observer to an ExportObserver built from the app context and launch intent;
 * the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.ExportObserver
import databinding.AiPreloadBinding

class ExportPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = ExportObserver(appContext, activity.intent)
    }


}
