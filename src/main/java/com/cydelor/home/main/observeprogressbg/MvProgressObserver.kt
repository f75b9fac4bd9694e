package com.cydelor.home.main.observeprogressbg

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.manager.MvJobNavigator

/**
 * Shows the video job's bubble on the home page while the job runs or waits with its result
 * (checked each time the page resumes). A tap goes to the listener: the progress page while it
 * runs, the result once it is done.
 */
class MvProgressObserver(
    activity: BaseEditActivity,
    private val view: View,
    private val listener: MvProgressListener,
) : DefaultLifecycleObserver {

    init {
        view.setOnClickListener {
            if (MvJobNavigator.isFinished()) listener.onFinishClick() else listener.onProgressClick()
        }
        activity.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        view.visibility = if (MvJobNavigator.isRunning() || MvJobNavigator.isFinished()) View.VISIBLE else View.GONE
    }
}
