/*
 * Builds the element's video thumbnail on the caller's context, then reloads the selected layer on
 * the main thread.
 */
package com.cydelor.edit

import com.cydelor.base.bean.StaticElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun replaceElement(element: StaticElement, activity: CombineEditActivity) {
    element.createVideoThumb(activity)
    withContext(Dispatchers.Main.immediate) {
        reloadAfterReplace(activity)
    }
}
