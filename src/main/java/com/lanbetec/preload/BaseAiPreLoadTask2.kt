/*
 * Abstract base for a preload task tied to one activity, which registers itself as a lifecycle
 * observer and an always-enabled back-press callback as soon as it is built. Each back press goes
 * to the subclass's onBackAction instead of the default back behaviour. Subclasses supply
 * setupTask and may supply pre and post runnables, which default to null. The isReady, isLoading
 * and exported flags live on the instance, and the template item is read from the activity's
 * launch extras.
 */
package com.lanbetec.preload

import android.content.Context
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.base.bean.TemplateItem

abstract class BaseAiPreLoadTask2(
    val activity: FragmentActivity,
) : OnBackPressedCallback(true), DefaultLifecycleObserver {

    val appContext: Context = activity.applicationContext
    var isReady = false
    var isLoading = false
    private var exported = false

    /** The job's result is saved. */
    fun setExported(exported: Boolean) {
        this.exported = exported
    }

    abstract fun setupTask()

    open fun getPreRunnable(): Runnable? = null

    open fun getPostRunnable(): Runnable? = null

    /**
     * Parses the extras again on every access. It throws NullPointerException if the intent has no
     * extras or no parcelable under the key.
     */
    val templateItem: TemplateItem get() {
        return parseTemplateItem(activity.intent.extras!!)
    }

    abstract fun onBackAction()

    override fun handleOnBackPressed() {
        onBackAction()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Only the lifecycle observer is removed here. The back callback was added with the
        // activity as its owner, so the dispatcher drops it when that lifecycle is destroyed.
        activity.lifecycle.removeObserver(this)
    }

    companion object {
        fun parseTemplateItem(bundle: Bundle): TemplateItem {
            return bundle.getParcelable<TemplateItem>("key_mv_entry_info")!!
        }
    }

    /**
     * The init block sits after the property initializers, so appContext is already set when the
     * callbacks become reachable.
     */
    init {
        activity.lifecycle.addObserver(this)
        activity.onBackPressedDispatcher.addCallback(activity, this)
    }
}
