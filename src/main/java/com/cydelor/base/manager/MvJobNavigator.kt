package com.cydelor.base.manager

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.base.ArouterHolder
import com.cydelor.base.util.RouteNavigator

/**
 * The home page's view of the video job (the template effect job that goes on while the user
 * browses): whether it runs or waits with its result, the page root its progress shows in, and the
 * pages it opens. The job itself (ComponentAutoEffectJob) belongs to the editor; until it reports
 * here, no job runs.
 */
object MvJobNavigator {
    @Volatile
    private var running = false

    @Volatile
    private var result: String? = null

    private var root: ViewGroup? = null

    fun isRunning(): Boolean = running

    /** The job has ended and its result was not opened yet. */
    fun isFinished(): Boolean = !running && result != null

    fun getResult(): String? = result

    /** The page that showed the progress goes to the background: it no longer hosts it. */
    fun onPause() {
        root = null
    }

    fun attachRoot(layout: ViewGroup) {
        root = layout
    }

    /** The job's wait page. */
    fun openProgress(activity: Activity) {
        RouteNavigator.navigate(
            ArouterHolder.getInstance().build("/gallery/preedit").withString("arg_to_pre_edit", "arg_from_home_or_detail_to_pre_edit_mv"),
            activity
        )
    }

    /** The finished video: the editor opens on it, and the result counts as seen. */
    fun openResult(activity: Activity, result: String?) {
        RouteNavigator.navigate(
            ArouterHolder.getInstance().build("/edit/combineedit").withString("resource", result),
            activity
        )
        this.result = null
    }
}
