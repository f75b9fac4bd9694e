/*
 * Inflater factory that builds a SafeImageView for every tag named exactly ImageView and returns
 * null for all other tags, so LayoutInflater creates those itself. The parent-aware overload and
 * the older one behave the same way.
 */
package com.lanbetec.camera

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.cydelor.base.view.SafeImageView

internal class ImageViewFactory : LayoutInflater.Factory2 {
    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        return if (TextUtils.equals("ImageView", name)) {
            SafeImageView(context, attrs)
        } else {
            null
        }
    }

    override fun onCreateView(
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        return if (TextUtils.equals("ImageView", name)) {
            SafeImageView(context, attrs)
        } else {
            null
        }
    }
}
