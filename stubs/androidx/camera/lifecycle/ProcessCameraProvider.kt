// Stand-in for CameraX (androidx.camera:camera-lifecycle): ProcessCameraProvider, the process's
// cameras. The stand-in device has a front and a back lens that are always free: binding use cases
// opens the lens at once (its state is OPEN) and lets an ImageCapture find the Preview bound with it.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {

    private var bound: List<UseCase> = emptyList()

    fun hasCamera(cameraSelector: CameraSelector): Boolean = true

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        bound = bound + useCases.filterNotNull()
        bound.forEach { it.boundWith = bound }
        val state = MutableLiveData(CameraState(CameraState.Type.OPEN))
        return object : Camera {
            override val cameraInfo: CameraInfo = object : CameraInfo {
                override val cameraState: LiveData<CameraState> = state
            }
        }
    }

    fun unbindAll() {
        bound.forEach { it.boundWith = emptyList() }
        bound = emptyList()
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
