/*
 * Sets the inherited observer to a TemplateBindingObserver built from the app context, launch
 * intent and binding; the activity must implement PreLoadCallback or the constructor cast throws.
 */
package com.lanbetec.preload

import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.TemplateBindingObserver
import databinding.AiPreloadBinding

class TemplateBindingPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = TemplateBindingObserver(appContext, activity.intent, binding)
    }


}
