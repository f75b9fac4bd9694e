/*
 * Holds a title, a message and positive and negative callbacks behind a suspending invoke operator
 * that takes a coroutine scope.
 */
package com.lanbetec

import kotlinx.coroutines.CoroutineScope

internal class FaceGalleryPresenterImplShowFaceDialog1Inner(
    private val title: String,
    private val message: String,
    private val positiveAction: () -> Unit,
    private val negativeAction: () -> Unit
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        throw NullPointerException()
    }
}
