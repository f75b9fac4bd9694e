package com.cydelor.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The floating entry of a background job (AI face or template effect) on the home page: a spinning
 * ring, shown and tapped as its observer decides. It follows the page given to [setOwner]: the
 * ring spins only while that page is started, and the view lets go of the page when it is
 * destroyed.
 */
class FaceFusionProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val ring = ProgressBar(context).apply { isIndeterminate = true }
    private var owner: LifecycleOwner? = null

    private val ownerObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            ring.visibility = VISIBLE
        }

        override fun onStop(owner: LifecycleOwner) {
            // A hidden ProgressBar stops its animation.
            ring.visibility = INVISIBLE
        }

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            this@FaceFusionProgressView.owner = null
        }
    }

    init {
        addView(ring, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOwner(owner: LifecycleOwner) {
        this.owner?.lifecycle?.removeObserver(ownerObserver)
        this.owner = owner
        owner.lifecycle.addObserver(ownerObserver)
    }
}
