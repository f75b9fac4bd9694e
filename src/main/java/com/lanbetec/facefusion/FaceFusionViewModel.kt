/*
 * Keeps the face fusion screen's template, paths, task and status text in a ViewModel so they
 * outlive recreation of the screen.
 */
package com.lanbetec.facefusion

import androidx.lifecycle.ViewModel
import com.cydelor.base.bean.TemplateItem
import app.player.FaceTask

class FaceFusionViewModel: ViewModel() {
    var templateItem: TemplateItem? = null
    var projectId: String? = null
    var sourcePath: String? = null
    var faceTask: FaceTask? = null
    var savePath: String? = null
    var durationMs: Long = 0L
    var isEnabled: Boolean = true
    var statusText: String = ""
    var styleName: String = ""

    /**
     * Reads false when faceTask is null, not only when playback has stopped.
     */
    val isTaskRunning: Boolean
        get() = faceTask?.isPlaybackActive == true
}
