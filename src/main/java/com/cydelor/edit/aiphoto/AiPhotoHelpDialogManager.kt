/*
 * Shows a help dialog as a Compose overlay on the activity's content root. show removes any
 * earlier overlay, writes the type, description and visibility into snapshot state that
 * AiPhotoHelpDialog reads, and then attaches a new ComposeView. dismiss turns visibility off first
 * and detaches the view 300 ms later.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import com.cydelor.common.utils.Logger
import com.cydelor.edit.adapter.ExampleType

class AiPhotoHelpDialogManager(private val activity: Activity) {
    /**
     * readType is passed as visible and readVisible as type; because both are snapshot state,
     * changing them recomposes the overlay.
     */
    private var readType by mutableStateOf(false)
    private var readVisible by mutableStateOf(ExampleType.SOLO)
    private var descState by mutableStateOf("")
    private var composeView: ComposeView? = null

    fun show(type: ExampleType, desc: String) {
        // 如果已经存在弹层，先移除
        removeComposeOverlay()
        readVisible = type
        descState = desc
        // This is set after removeComposeOverlay, which resets readType to false, so this order
        // leaves the new overlay visible.
        readType = true

        setupComposeOverlay()
    }

    fun dismiss() {
        readType = false
        composeView?.let { view ->
            view.postDelayed({
                // The view is removed only if no later show has replaced the overlay during the
                // 300 ms.
                if (composeView === view) {
                    removeComposeOverlay()
                }
            }, 300)
        }
    }

    private fun removeComposeOverlay() {
        composeView?.let { view ->
            try {
                val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
                if (view.parent == rootView) {
                    rootView.removeView(view)
                } else {
                    Logger.info("removeComposeOverlay", "removeComposeOverlay view.parent != rootView")
                }
            } catch (e: Exception) {
                Logger.info("removeComposeOverlay", "removeComposeOverlay error")
            }
        }
        // This is cleared even when removal failed, so the next show always builds a fresh view.
        composeView = null
        readType = false
    }

    private fun setupComposeOverlay() {
        // No view is attached to a finishing or destroyed activity, although show has already
        // updated the state.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val view = ComposeView(activity)
        view.setContent {
            AiPhotoHelpDialog(
                visible = readType,
                type = readVisible,
                descId = descState,
                onDismiss = { dismiss() },
            )
        }

        composeView = view
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        rootView.addView(view)
    }
}
