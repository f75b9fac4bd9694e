/*
 * Sets the inherited observer to a FaceFusionObserver and changes what happens when a fusion
 * result is ready. If the observer has no source, the result path goes back to the calling
 * activity, which then finishes; otherwise the base preview flow runs.
 */
package com.lanbetec.preload

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.FaceFusionObserver
import databinding.AiPreloadBinding

class FaceFusionPreLoadTask(
    activity: FragmentActivity,
    binding: AiPreloadBinding,
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadCallback) {

    init {
        observer = FaceFusionObserver(appContext, activity.intent)
    }

    override fun openFusionPreview(path: String) {
        // A null observer also takes this branch, because observer?.from is then null.
        if (observer?.from.isNullOrEmpty()) {
            // No mv source: hand the result path back to the caller and close
            activity.setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra("fusion_resource_path", path)
                    putExtra(
                        "key_mv_from",
                        observer?.from ?: "FaceFusion"
                    )
                    // A missing path list is sent as an empty list rather than omitted.
                    putStringArrayListExtra(
                        "intent_photo_path",
                        observer?.pathList ?: arrayListOf()
                    )
                }
            )
            activity.finish()
        } else {
            super.openFusionPreview(path)
        }
    }


}
