/*
 * Helpers for the home screen's bottom tabs and its back-to-top button. The two layout helpers
 * restyle a tab view's icon and label to match its selected state. The slide helpers move an
 * ImageView 300 px toward the trailing edge, or back in, over 400 ms. createToTopHandle builds a
 * handle whose scroll listeners and reset share one scroll counter.
 */
package com.cydelor.home.main

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.Logger
import com.cydelor.home.HomeColorRes
import com.cydelor.home.HomeDrawableRes
import com.cydelor.home.HomeIds
import com.cydelor.home.HomeStringRes

fun FrameLayout.setArtLayout(isSelected: Boolean) {
    findViewById<ImageView>(HomeIds.iconView)
        .setImageResource(if (isSelected) HomeDrawableRes.artOn else HomeDrawableRes.artOff)
    this.findViewById<TextView>(HomeIds.labelView).run {
        text = resources.getString(HomeStringRes.artLabel)
        setTextColor(
            ContextCompat.getColorStateList(
                context,
                if (isSelected) HomeColorRes.colorSelected else HomeColorRes.colorNormal
            )
        )
    }
}

fun FrameLayout.setToolsLayout(isSelected: Boolean) {
    findViewById<ImageView>(HomeIds.iconView)
        .setImageResource(if (isSelected) HomeDrawableRes.toolsOn else HomeDrawableRes.toolsOff)
    this.findViewById<TextView>(HomeIds.labelView).run {
        text = resources.getString(HomeStringRes.toolsLabel)
        setTextColor(
            ContextCompat.getColorStateList(
                context,
                if (isSelected) HomeColorRes.colorSelected else HomeColorRes.colorNormal
            )
        )
    }
}

fun ImageView.hideWithSlide() {
    // The button stops taking clicks at once, while it is still sliding away.
    isEnabled = false
    val targetX = if (LayoutUtil.isRtl(context)) -300f else 300f
    animate().translationX(targetX)
        .setDuration(400)
        .withEndAction {
            // Invisibility and zero alpha apply only after the slide ends, so the button stays
            // drawn while it moves out.
            visibility = View.INVISIBLE
            alpha = 0f
        }
        .start()
}

fun ImageView.showWithSlide() {
    val startX = if (LayoutUtil.isRtl(context)) -300f else 300f
    // Jumps to the off-screen offset before sliding in, whatever position an earlier slide left.
    translationX = startX
    visibility = View.VISIBLE
    alpha = 1f
    animate().translationX(0f)
        .setDuration(400)
        .start()
    isEnabled = true
}

fun Fragment.isActivityDestroyed(): Boolean {
    val ctx = context
    // Any non-Activity context, including a null one when the fragment is not attached, counts as
    // destroyed.
    return ctx == null || !(ctx is Activity) || ctx.isFinishing || ctx.isDestroyed
}

fun createToTopHandle(
    activity: BaseEditActivity,
    toTop: ImageView,
    initialScrollY: Int = 0
): ToTopHandle {
    val toTopTag = "TO_TOP"
    Logger.debug(toTopTag, "To top heightPixels:" + activity.resources.displayMetrics.heightPixels)
    return object : ToTopHandle {
        // The counter lives in this object, and listeners get a property reference to it, so every
        // listener from createScrollListener and reset read and write the same value.
        private var currentScrollY: Int = initialScrollY

        override fun reset() {
            toTop.hideWithSlide()
            currentScrollY = initialScrollY
        }

        override fun createScrollListener(): RecyclerView.OnScrollListener {
            return ToTopScrollListener(activity, ::currentScrollY, toTop, toTopTag)
        }
    }
}
