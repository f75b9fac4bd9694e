/*
 * Holds a title and positive and negative callbacks behind a suspending invoke operator that takes
 * a coroutine scope.
 */
package com.lanbetec

import kotlinx.coroutines.CoroutineScope

internal class FaceGalleryPresenterImplShowFaceDialog1(
    private val title: String,
    private val positiveAction: () -> Unit,
    private val negativeAction: () -> Unit
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        throw NullPointerException()
    }
}
