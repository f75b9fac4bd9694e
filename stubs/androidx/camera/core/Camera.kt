// Stand-in for CameraX (androidx.camera:camera-core): Camera, CameraInfo and
// CameraInfoUnavailableException. The stand-in's camera reports its state through CameraInfo.
package androidx.camera.core

import androidx.lifecycle.LiveData

interface Camera {
    val cameraInfo: CameraInfo
}

interface CameraInfo {
    val cameraState: LiveData<CameraState>
}

class CameraInfoUnavailableException(message: String) : Exception(message)
