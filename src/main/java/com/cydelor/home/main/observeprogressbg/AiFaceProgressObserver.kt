package com.cydelor.home.main.observeprogressbg

import android.content.Context
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.base.view.aiface.AiFaceNavigator
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.BaseEditActivity

/**
 * Shows the AI face job's bubble on the home page while the job runs (checked each time the page
 * resumes); a tap on it opens the job's wait page.
 */
class AiFaceProgressObserver(
    private val activity: BaseEditActivity,
    private val view: View,
    private val listener: AiFaceProgressListener,
) : DefaultLifecycleObserver {

    fun register(context: Context) {
        view.setOnClickListener { AiFaceNavigator.openProgress(activity) }
        activity.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        view.visibility = if (AiFaceState.isRunning()) View.VISIBLE else View.GONE
    }
}
