// Stand-in for CameraX (androidx.camera:camera-view): PreviewView, the view that shows a Preview.
// The stand-in lens sees a plain grey scene, so the view is grey; a capture takes its size.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class ScaleType { FIT_CENTER }

    var scaleType = ScaleType.FIT_CENTER

    val surfaceProvider = Preview.SurfaceProvider(this)

    init {
        setBackgroundColor(Color.GRAY)
    }
}
