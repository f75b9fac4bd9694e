package com.cydelor.edit.filter

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cydelor.mediabridgelib.bean.Filter

/**
 * Applies a pick of the filter page to the elements that it is for: the current element, or every
 * element when it applies to all. The pick is recorded on each as the editor reads it: the filter,
 * its path as filterPath and its strength in intensityMap under that path.
 */
class MvTmpRenderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun applyFilter(
        newRender: Boolean,
        photoLayout: MvFilterPhotoLayout,
        filter: Filter?,
        applyAll: Boolean,
        intensity: Float,
        category: String?
    ) {
        val targets = if (applyAll) photoLayout.getElements() else listOfNotNull(photoLayout.currentElement)
        targets.forEach { element ->
            element.filter = filter
            element.filterPath = filter?.path
            element.intensityMap[filter?.path] = intensity
        }
    }
}
