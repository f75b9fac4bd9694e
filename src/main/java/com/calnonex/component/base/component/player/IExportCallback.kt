/*
 * Receives slide player export events: start, progress as a Float, finish, cancel, and error or
 * failure codes with their SlidePlayer.
 */
package com.calnonex.component.base.component.player

import app.slide.SlidePlayer

interface IExportCallback {
    
    fun onExportProgress(progress: Float)

    fun onExportStart()

    fun onExportFinish(success: Boolean, path: Int)

    fun onExportCancel()
    
    fun onSlideExportErrorInfo(slidePlayer: SlidePlayer, code: Int, description: String)

    fun onSlideExportFailure(slidePlayer: SlidePlayer, code: Int)
}
