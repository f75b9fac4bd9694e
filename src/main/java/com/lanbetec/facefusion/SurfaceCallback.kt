/*
 * Once the surface is created, attaches it to the face task and starts playing the view model's
 * source path.
 */
package com.lanbetec.facefusion

import android.view.SurfaceHolder

class SurfaceCallback(
    private val viewModel: FaceFusionViewModel,
    private val activity: PreviewFusionActivity,
) : SurfaceHolder.Callback {
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceCreated(holder: SurfaceHolder) {
        with(viewModel) {
            with(activity) {
                // Does nothing when faceTask is null.
                faceTask?.apply {
                    setSurfaceHolder(holder)
                    playPath(sourcePath, true)
                    // When enabled, playback resumes; otherwise it stays paused and, if a view
                    // model exists, seeks to durationMs.
                    if (isEnabled) {
                        resume()
                    } else {
                        pause()
                        if (getViewModelOf() != null) {
                            seekTo(durationMs)
                        }
                    }
                }
            }
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
