package com.calnonex.component.base.component.music

/** Reports a query of the device's music: its progress (0 to 1), then the files found. */
interface IMusicLoadCallback {
    fun onLoadFinish(result: List<IAudioInfo>)

    fun onLoadProgressChange(progress: Float)
}
