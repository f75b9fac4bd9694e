/*
 * Shows short-video drawables in an image view through Glide while standing between Glide's size
 * measurement and the requester: reported sizes are stored and passed on only when both are
 * nonzero. Clearing the load or removing the callback drops the stored requester.
 */
package shortvideo

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.LifecycleObserver
import app.core.ShortVideoDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.transition.Transition
import com.cydelor.common.utils.Logger

open class ShortVideoViewTarget(view: ImageView) :
    ImageViewTarget<ShortVideoDrawable>(view), SizeReadyCallback, LifecycleObserver {

    private var width: Int = 0
    private var height: Int = 0
    private var callback: SizeReadyCallback? = null

    /**
     * Example: onSizeReady(1080, 0) stores both values but forwards nothing; a later (1080, 1920)
     * forwards.
     */
    private fun notifySizeIfReady() {
        if (width == 0 || height == 0) {
            return
        }
        callback?.onSizeReady(width, height)
    }

    override fun onSizeReady(width: Int, height: Int) {
        this.width = width
        this.height = height
        notifySizeIfReady()
    }

    /**
     * Keeps cb and registers this target instead, so the size reaches cb through onSizeReady.
     */
    override fun getSize(cb: SizeReadyCallback) {
        callback = cb
        super.getSize(this)
    }

    override fun onResourceReady(resource: ShortVideoDrawable, transition: Transition<in ShortVideoDrawable>?) {
        Logger.debug("ShortVideoViewTarget", "onResourceReady")
        super.onResourceReady(resource, transition)
    }

    override fun setResource(resource: ShortVideoDrawable?) {
        this.view.setImageDrawable(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        super.onLoadCleared(placeholder)
        this.callback = null
    }

    /**
     * Removes this target, not cb, from the base because this is what getSize registered.
     */
    override fun removeCallback(cb: SizeReadyCallback) {
        super.removeCallback(this)
        this.callback = null
    }
}
