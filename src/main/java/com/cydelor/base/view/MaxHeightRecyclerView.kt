package com.cydelor.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mivii.mvlite.editor.R

/**
 * A RecyclerView that grows with its rows up to the height given by the maxListHeight attribute
 * and scrolls beyond it. Without the attribute it measures like a plain RecyclerView.
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    private val maxHeight: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxListHeight, 0)
        a.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var spec = heightSpec
        if (maxHeight > 0) {
            // A smaller bound from the parent still wins.
            val size = View.MeasureSpec.getSize(heightSpec)
            val limit = if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED) maxHeight else minOf(size, maxHeight)
            spec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, spec)
    }
}
