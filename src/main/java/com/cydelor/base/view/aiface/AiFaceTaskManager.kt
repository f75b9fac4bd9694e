package com.cydelor.base.view.aiface

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Knows the page that hosts the AI face job's progress, so the job's results go to a live page;
 * the page is forgotten when it is destroyed.
 */
object AiFaceTaskManager {
    private var host: FragmentActivity? = null

    fun attach(activity: FragmentActivity) {
        host = activity
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (host === activity) {
                    host = null
                }
            }
        })
    }
}
