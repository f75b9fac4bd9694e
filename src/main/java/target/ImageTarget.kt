package target

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** A Glide target that keeps the image loaded into it until the load is cleared. */
open class ImageTarget<T : Any> : CustomTarget<T>() {
    var resource: T? = null
        private set

    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
        this.resource = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        resource = null
    }
}
