/*
 * Sets the inherited observer to a BindingObserver built from the app context, launch intent and
 * binding; the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.BindingObserver
import databinding.AiPreloadBinding

class BindingObserverPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = BindingObserver(appContext, activity.intent, binding)
    }


}
