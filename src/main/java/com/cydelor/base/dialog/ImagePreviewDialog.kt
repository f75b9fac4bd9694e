/*
 * Shows an image full screen in a DialogFragment: Glide loads it, it animates in, and any tap
 * fades it out and dismisses. showImage is the entry point. It stores the path, adds the fragment
 * if it is not yet added, and updates the views only if they already exist. Otherwise
 * onViewCreated replays the stored path once the views are bound. onResume reapplies the window
 * flags each time the fragment resumes. The image's exit animation ends by dismissing the
 * fragment.
 */
package com.cydelor.base.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.cydelor.base.R
import com.cydelor.common.utils.Logger

class ImagePreviewDialog : DialogFragment() {
    /**
     * Root view captured in onCreateView; it stays null until then, so showImage calls made
     * earlier leave the UI untouched.
     */
    private var container: ConstraintLayout? = null
    private var imageView: ImageView? = null
    /**
     * Last path given to showImage, kept so onViewCreated can finish a show that arrived before
     * the views existed; it is never cleared.
     */
    private var pendingImagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the DialogFragment builds its dialog, so it is placed in
        // onCreate rather than in a later callback.
        setStyle(STYLE_NORMAL, R.style.DialogFullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_image_preview,
            container,
            false
        ) as ConstraintLayout
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        this.container = view
        return view
    }

    override fun onResume() {
        super.onResume()
        // 每次恢复时重新应用窗口标志
        applyFullScreenFlags()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set window background color
        dialog?.window?.run {
            // The window starts transparent; onImageInAnimationEnd turns it black once the image
            // has grown in, and animateImageOut turns it transparent again before shrinking.
            setBackgroundDrawableResource(android.R.color.transparent)
            // 设置不可获取焦点标志
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
        // Set dialog window size
        container?.run {
            val layoutParams = layoutParams
            // Forces the root to fill the dialog in both directions, whatever sizes the layout
            // file declares.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            setLayoutParams(layoutParams)
        }

        // Add click listener
        container?.setOnClickListener(::onRootClick)
        // Bind layout elements
        imageView = view.findViewById(R.id.preview_image)

        // Show an image requested before the view existed
        pendingImagePath?.let { showImage(parentFragmentManager, it) }
    }

    /**
     * Apply full screen flags to dialog window
     */
    private fun applyFullScreenFlags() {
        // Keep the window from taking focus
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        // Position window at bottom of screen and let it fill the screen
        val params = dialog?.window?.attributes
        // With MATCH_PARENT in both directions the window covers the screen, so BOTTOM gravity
        // only matters if the system constrains the size.
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        // Let content extend into the display cutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Explicitly set layout parameters
        dialog?.window?.setAttributes(params)

        // Ensure no padding or margins on window
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)

        // Lay content out behind the status bar
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Explicitly set window flags
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // Set immersive interaction mode
        dialog?.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    /**
     * A tap starts both exit animations together, but only the image animation's end action
     * dismisses; if imageView is null the root fades and the dialog stays open.
     */
    private fun onRootClick(view: View) {
        // Exit animation
        container?.let { animateLayoutOut(it) }
        imageView?.let { animateImageOut(it) }
    }

    /**
     * Show full screen preview
     */
    fun showImage(
        manager: FragmentManager,
        imagePath: String,
    ) {
        // Stored before anything else so that onViewCreated can replay the call when the views are
        // not built yet.
        pendingImagePath = imagePath
        // Any exception from the transaction is swallowed, and the method still logs and updates
        // whatever views exist.
        try {
            // isAdded prevents adding the fragment twice on repeated calls, including the replay
            // from onViewCreated.
            if (!isAdded) {
                manager.beginTransaction()
                    .add(this, "ImagePreviewView").commitAllowingStateLoss()
            }
        } catch (e: Exception) {
        }
        Logger.debug(
            "ImagePreviewView",
            "showImage: $imagePath"
        )

        // On a first call container is still null here, because commitAllowingStateLoss only
        // schedules the add, so this block and the ones below wait for the replay.
        container?.run {
            // Hide progress
            val progressLayout = container?.findViewById<RelativeLayout>(R.id.progress_layout)
            progressLayout?.visibility = View.GONE
        }
        imageView?.run {
           // Inside imageView.run, context is the ImageView's own context, not the fragment's.
           Glide.with(context)
               .load(imagePath)
               .into(this)
           // The image grows from 0.1 scale and 0.5 alpha to 1 over 200 ms, in parallel with the
           // root fade-in started next.
           animateImageIn(this)
        }
        container?.let {animateLayoutIn(it) }
    }

    private fun animateImageIn(view: ImageView) {

        view.alpha = 0.5f
        view.scaleX = 0.1f
        view.scaleY = 0.1f

        view.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(200)
            .withEndAction { onImageInAnimationEnd(view) }
            .start()
    }

    private fun animateLayoutIn(layout: ConstraintLayout) {

        // The root fades from 0.5 to 1 alpha over 200 ms; its end action only repeats the final
        // alpha.
        layout.alpha = 0.5f

        layout.animate()
            .alpha(1f)
            .setDuration(200)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { onLayoutInAnimationEnd(layout) }
            .start()
    }

    /**
     * Sets the end values explicitly, then turns the window black, so the opaque backdrop appears
     * only after the image has fully grown in.
     */
    private fun onImageInAnimationEnd(imageView: ImageView) {
        val view = imageView
        view.alpha = 1.0f
        view.scaleX = 1.0f
        view.scaleY = 1.0f
        dialog?.window?.setBackgroundDrawableResource(android.R.color.black)
    }

    private fun onLayoutInAnimationEnd(layout: ConstraintLayout) {
        layout.alpha = 1f
    }


    /**
     * Resets to full size, clears the black background, then shrinks to 0.5 scale and 0.1 alpha
     * over 200 ms; this animation's end action is what dismisses the dialog.
     */
    private fun animateImageOut(view: ImageView) {

        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f

        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.animate()
            .alpha(0.1f)
            .scaleX(0.5f)
            .scaleY(0.5f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(200)
            .withEndAction { dismissAfterAnimation() }
            .start()
    }

    private fun animateLayoutOut(layout: ConstraintLayout) {

        (layout as ConstraintLayout).alpha = 1f

        // The root fades to 0.1 alpha over 200 ms and ends with emptyAction, which does nothing;
        // dismissal depends on the image animation.
        layout.animate()
            .alpha(0.1f)
            .setDuration(200)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { emptyAction() }
            .start()
    }

    private fun emptyAction() {

    }

    /**
     * dismissAllowingStateLoss lets the dismissal go through even if state has been saved by the
     * time the 200 ms animation ends.
     */
    private fun dismissAfterAnimation() {
        dismissAllowingStateLoss()
    }

    companion object
}
