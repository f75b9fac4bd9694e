package com.cydelor.edit.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.edit.R

/**
 * The cloud music page's unlock prompt, a layer of its layout (hidden until needed): a locked track
 * (lockType 1) that a non-VIP user wants to use shows it; its buttons watch the rewarded ad or open
 * the subscription, through the page ([Listener], the view's context).
 */
class UnlockConfirmDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface Listener {
        fun onUnlockClicked()
        fun openSubscribe()
    }

    init {
        visibility = View.GONE
        View.inflate(context, R.layout.unlock_confirm_dialog, this)
        findViewById<View>(R.id.unlock_watch_ad).setOnClickListener {
            visibility = View.GONE
            (context as? Listener)?.onUnlockClicked()
        }
        findViewById<View>(R.id.unlock_subscribe).setOnClickListener {
            visibility = View.GONE
            (context as? Listener)?.openSubscribe()
        }
        findViewById<View>(R.id.unlock_close).setOnClickListener { visibility = View.GONE }
    }

    /** Shows the prompt when [bean] is locked for this user; true when it did (the track waits). */
    fun showFor(bean: MusicCateBean): Boolean {
        if (bean.lockType != 1 || AppPreferences.isVipOrDebug(false)) return false
        visibility = View.VISIBLE
        return true
    }
}
