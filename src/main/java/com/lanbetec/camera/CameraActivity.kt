/*
 * Runs a full-screen CameraX still-photo screen. Once the viewfinder is first laid out, it
 * inflates a button overlay, obtains the camera provider and binds a preview and an image-capture
 * use case for the chosen lens. A capture writes a JPEG to a fixed cache file on a single-thread
 * executor, and ImageSaveCallback hands that path back to showCapturedImage, which shows the still
 * with retake and confirm buttons. Confirm submits SaveCaptureTask to the thread pool; that task
 * stores the image and calls scanMediaFile before the screen returns a result. The capturing flag
 * is shared with those callbacks and blocks lens switching until the still is shown or the capture
 * fails.
 */
package com.lanbetec.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.view.LayoutInflaterCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melnetor.gallery.GalleryUtil
import com.cydelor.common.utils.ClickUtils
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.common.utils.Logger
import app.billing.BlockKeyProvider
import databinding.ActivityCameraBinding
import databinding.OverlayBinding
import databinding.PhotoPreviewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs

class CameraActivity : BaseEditActivity(), BlockKeyProvider {

    private lateinit var binding: ActivityCameraBinding
    /**
     * Null until the viewfinder's first layout, and every use goes through ?. so earlier calls
     * such as updateCameraSwitchState from onConfigurationChanged leave the overlay untouched.
     */
    private var overlayBinding: OverlayBinding? = null
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * ID of the display showing the viewfinder, set on first layout; while it is -1,
     * displayListener ignores every change.
     */
    private var displayId = -1
    /**
     * Starts as front, and initCameraProvider keeps that only when a front camera exists,
     * otherwise switching to back.
     */
    private var lensFacing = CameraSelector.LENS_FACING_FRONT
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    /**
     * Single thread on which ImageSaveCallback runs; created in onCreate and shut down in both
     * finish and onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Set on a capture tap while an ImageCapture is bound, and cleared when the still loads, when
     * Glide fails or when ImageSaveCallback.onError runs; the switch button ignores taps while it
     * is true.
     */
    internal var capturing = false

    // Exposes the destroyed state to the capture callbacks
    internal val activityDestroyed: Boolean
        get() = isActivityDestroyed()

    /**
     * Registered with a null handler, so its callbacks arrive on the main looper, the same thread
     * that touches binding and the use cases.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            // display is null while the view is detached, and the change is then skipped.
            val rotation = binding.root.display?.rotation ?: return
            if (displayId == this@CameraActivity.displayId) {
                Logger.debug(TAG, "Rotation changed: $rotation")
                // Updating target rotation on the existing use cases keeps new captures and the
                // preview oriented without rebinding the camera.
                imageCapture?.targetRotation = rotation
                preview?.targetRotation = rotation
            }
        }
        override fun onDisplayRemoved(displayId: Int) {}
    }

    /**
     * Computed once from the whole window size on first use and reused by bindCamera and
     * inflateOverlay, so a later window resize does not change the chosen ratio.
     */
    private val screenAspectRatio by lazy {
        val width: Int
        val height: Int
        // API 30 and later read WindowMetrics, and older releases fall back to the Display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            width = metrics.bounds.width()
            height = metrics.bounds.height()
        } else {
            val display = windowManager.defaultDisplay
            width = display.width
            height = display.height
        }
        Logger.debug(TAG, "Screen metrics: $width x $height")
        computeAspectRatio(width, height)
    }

    /**
     * Picks whichever CameraX ratio constant is nearer to the screen's shape.
     */
    private fun computeAspectRatio(width: Int, height: Int): Int {
        // Long side over short side, so portrait and landscape give the same value and it is never
        // below 1.0.
        val previewRatio = width.coerceAtLeast(height).toDouble() / width.coerceAtMost(height)
        // Ties go to 4:3 because of <=, and the switch point is about 1.556. For example, 1080 x
        // 2400 gives 2.222, which is 0.889 from 4:3 and 0.444 from 16:9, so 16:9 is chosen; 1080 x
        // 1440 gives 1.333, so 4:3 is chosen.
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds so the new use cases take the current display rotation, then refreshes the
        // switch button.
        bindCamera()
        updateCameraSwitchState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be set before super.onCreate and any inflation, because a LayoutInflater accepts
        // only one factory and rejects a second; it makes ImageView tags inflate as SafeImageView.
        LayoutInflaterCompat.setFactory2(
            LayoutInflater.from(this),
            ImageViewFactory()
        )
        super.onCreate(savedInstanceState)
        binding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The block runs once, when the activity first reaches resumed, and withContext(Main)
        // keeps hideSystemUI on the main thread.
        lifecycleScope.launchWhenResumed {
            withContext(Dispatchers.Main) {
                hideSystemUI()
            }
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)

        // Setup waits for the first layout because the viewfinder's display is only available once
        // the view is attached.
        binding.viewFinder.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removes itself first, so the overlay and the provider are set up once rather
                // than on every later layout.
                v.removeOnLayoutChangeListener(this)
                displayId = binding.viewFinder.display.displayId
                inflateOverlay()
                initCameraProvider()
            }
        })
    }

    override fun hideSystemUI() {
        // Content draws behind the system bars, which stay hidden and reappear briefly on a swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, binding.container).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun initCameraProvider() {
        // The provider arrives asynchronously; the listener runs on the main executor so it can
        // touch views and bind to this lifecycle.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            // Prefer the front camera, fall back to the back camera
            if (hasFrontCamera() && lensFacing == CameraSelector.LENS_FACING_FRONT) {
            } else if (hasBackCamera()) {
                // Reached when no front camera exists or lensFacing is no longer front, provided a
                // back camera is present.
                lensFacing = CameraSelector.LENS_FACING_BACK
            } else {
                // With no usable camera the screen closes, unless it is already finishing or
                // destroyed, and nothing is bound.
                if (!isFinishing && !isActivityDestroyed()) {
                    onBackPressed()
                }
                return@addListener
            }
            // Switching is enabled only when both lenses exist; then the chosen lens is bound.
            updateCameraSwitchState()
            bindCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Builds the button overlay on top of the root and wires the close, capture and switch
     * buttons.
     */
    private fun inflateOverlay() {
        // Drops any earlier overlay so that a repeated call does not stack two sets of buttons.
        overlayBinding?.let {
            binding.root.removeView(it.root)
        }
        val overlayBinding = OverlayBinding.inflate(layoutInflater, binding.root, true)
        this.overlayBinding = overlayBinding
        overlayBinding.photoPreview.previewImage.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            // Uses the same ratio rule as the viewfinder in bindCamera so the still preview has
            // the viewfinder's shape; the h prefix makes the height follow from the width.
            layoutParams.dimensionRatio = if (screenAspectRatio == AspectRatio.RATIO_4_3) {
                "h,3:4"
            } else {
                "h,9:16"
            }
            it.layoutParams = layoutParams
        }
        overlayBinding.closeButton.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            onBackPressed()
        }

        overlayBinding.captureButton.setOnClickListener {
            // Set before the async capture starts; it stays false when nothing is bound, so the
            // switch button keeps working.
            capturing = imageCapture != null
            imageCapture?.let { imageCapture ->
                val captureSavedFilePath = File(cacheDir, "capture_temp.jpg")
                // Every capture overwrites this same cache file, which is why showCapturedImage
                // bypasses Glide's caches.
                Logger.debug(TAG, "captureSavedFilePath::$captureSavedFilePath")
                val metadata = ImageCapture.Metadata().apply {
                    // Mirror image when using the front camera
                    isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
                }

                // Create output options object which contains file + metadata
                val outputOptions = ImageCapture.OutputFileOptions
                    .Builder(captureSavedFilePath)
                    .setMetadata(metadata)
                    .build()

                // Setup image capture listener which is triggered after photo has
                // been taken
                imageCapture.takePicture(
                    outputOptions,
                    cameraExecutor,
                    ImageSaveCallback(this, captureSavedFilePath)
                )
            }
        }

        overlayBinding.switchButton.apply {
            // Disabled until updateCameraSwitchState finds both lenses.
            isEnabled = false
            setOnClickListener {
                // Ignored mid-capture, since rebinding would replace the ImageCapture that is
                // taking the shot.
                if (capturing) {
                    return@setOnClickListener
                }
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
                // Rebinds at once with the new lens; the lens hint updates when the new camera
                // reports OPEN.
                bindCamera()
            }
        }
    }

    /**
     * Rebuilds the preview and capture use cases for lensFacing at the screen ratio and current
     * rotation, and rebinds them to this lifecycle.
     */
    private fun bindCamera() {
        Logger.debug(TAG, "Preview aspect ratio: $screenAspectRatio")
        // Read before the provider check, so the viewfinder must be attached; the start-up order
        // from the layout listener ensures this.
        val rotation = binding.viewFinder.display.rotation
        // Before the provider future completes this returns without binding, and
        // initCameraProvider calls it again once the provider is set.
        val cameraProvider = cameraProvider ?: return
        // Set up the view finder use case to display camera preview
        binding.viewFinder.scaleType = PreviewView.ScaleType.FIT_CENTER
        // Sizes the viewfinder to the chosen ratio so that its shape matches the frames that
        // FIT_CENTER draws in it.
        binding.viewFinder.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.dimensionRatio = if (screenAspectRatio == AspectRatio.RATIO_4_3) {
                "h,3:4"
            } else {
                "h,9:16"
            }
            it.layoutParams = layoutParams
        }

        // Set up the camera and its use cases
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation
            .setTargetRotation(rotation)
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            // We request aspect ratio but no resolution to match preview config, but letting
            // CameraX optimize for whatever specific resolution best fits requested capture mode
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()
        // Removes observers from the previous camera so that state callbacks do not pile up across
        // rebinds.
        camera?.let {
            removeCameraObservers(it.cameraInfo)
        }
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageCapture
            )
            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(binding.viewFinder.surfaceProvider)
            // Only the newly bound camera is observed.
            observeCameraState(camera?.cameraInfo!!)
        } catch (exc: Exception) {
            // Binding fails, for example, when no camera matches the selector; the error is only
            // logged, and the use cases unbound above stay unbound.
            Logger.debugWithPrefix(TAG, "Use case binding failed", exc)
        }
    }

    /**
     * Returns false while cameraProvider is null; hasCamera itself may throw
     * CameraInfoUnavailableException, which updateCameraSwitchState catches.
     */
    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /**
     * Enables switching only when both lenses exist, and disables the button instead of failing
     * when camera info is unavailable.
     */
    private fun updateCameraSwitchState() {
        try {
            overlayBinding?.switchButton?.apply {
                isEnabled = hasBackCamera() && hasFrontCamera()
            }
        } catch (exception: CameraInfoUnavailableException) {
            overlayBinding?.switchButton?.apply {
                isEnabled = false
            }
        }
    }

    /**
     * Shows or hides the three overlay buttons together when moving between live capture and the
     * still preview.
     */
    private fun setOverlayVisibility(visibility: Int) {
        overlayBinding?.closeButton?.visibility = visibility
        overlayBinding?.switchButton?.visibility = visibility
        overlayBinding?.captureButton?.visibility = visibility
    }

    /**
     * The state LiveData is tied to this activity's lifecycle. States are only logged, except
     * OPEN, which shows the lens hint for the front camera only.
     */
    private fun observeCameraState(cameraInfo: CameraInfo) {
        cameraInfo.cameraState.observe(this) { cameraState ->
            run {
                when (cameraState.type) {
                    CameraState.Type.PENDING_OPEN -> {
                        Logger.debug(TAG, "CameraState: Pending Open")
                    }

                    CameraState.Type.OPENING -> {
                        Logger.debug(TAG, "CameraState: Opening")
                    }

                    CameraState.Type.OPEN -> {
                        Logger.debug(TAG, "CameraState: Open")
                        overlayBinding?.lensHint?.visibility =
                            if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                    }

                    CameraState.Type.CLOSING -> {
                        Logger.debug(TAG, "CameraState: Closing")
                    }

                    CameraState.Type.CLOSED -> {
                        Logger.debug(TAG, "CameraState: Closed")
                    }
                }
            }

            // Errors can come with any state; each is only logged, with no UI change or retry.
            cameraState.error?.let { error ->
                when (error.code) {
                    CameraState.ERROR_MAX_CAMERAS_IN_USE -> {
                        Logger.debug(TAG, "Max cameras in use")
                    }

                    CameraState.ERROR_CAMERA_IN_USE -> {
                        Logger.debug(TAG, "Camera in use")
                    }

                    CameraState.ERROR_OTHER_RECOVERABLE_ERROR -> {
                        Logger.debug(TAG, "Other recoverable error")
                    }

                    CameraState.ERROR_STREAM_CONFIG -> {
                        Logger.debug(TAG, "Stream config error")
                    }

                    CameraState.ERROR_CAMERA_DISABLED -> {
                        Logger.debug(TAG, "Camera disabled")
                    }

                    CameraState.ERROR_CAMERA_FATAL_ERROR -> {
                        Logger.debug(TAG, "Fatal error")
                    }

                    CameraState.ERROR_DO_NOT_DISTURB_MODE_ENABLED -> {
                        Logger.debug(TAG, "Do not disturb mode enabled")
                    }
                }
            }
        }
    }

    /**
     * Removes every observer this activity holds on that camera's state; called before rebinding
     * and in finish.
     */
    private fun removeCameraObservers(cameraInfo: CameraInfo) {
        cameraInfo.cameraState.removeObservers(this)
    }

    /**
     * Called on the UI thread by ImageSaveCallback; shows the saved photo over the viewfinder and
     * wires retake and confirm for that path.
     */
    internal fun showCapturedImage(path: String) {
        val exifInterface: ExifInterface?
        var rotationDegree = 0
        try {
            exifInterface = ExifInterface(path)
            if (exifInterface != null) {
                rotationDegree = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                Logger.debug(TAG, "Image exifInterfaceORIENTATION:$rotationDegree")
            }
        } catch (t: Throwable) {
            // A failed EXIF read is only printed, and the image is still shown and saved with the
            // default orientation.
            t.printStackTrace()
        }
        // Without an overlay there is nowhere to show the still.
        val previewImage: PhotoPreviewBinding = overlayBinding?.photoPreview
            ?: return
        // Memory and disk caches are skipped because each capture reuses the same file path, so a
        // cached result would show the previous photo.
        Glide.with(previewImage.previewImage)
            .load(path)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .dontAnimate()
            .listener(object : RequestListener<Drawable> {
                // submit has no view target, so the drawable is set here by hand, on the UI
                // thread since this runs on Glide's. It was decoded at half the view's size.
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    runOnUiThread {
                        // Clearing capturing here lets lens switching resume once the still is
                        // visible.
                        capturing = false
                        previewImage.root.visibility = View.VISIBLE
                        overlayBinding?.lensHint?.visibility = View.GONE
                        setOverlayVisibility(View.GONE)
                        previewImage.previewImage.setImageDrawable(resource)
                    }
                    // Returning false lets Glide also deliver the resource to its target.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load ends the capture so the switch button works again, and the
                    // preview stays hidden.
                    capturing = false
                    return false
                }
            })
            .submit(
                previewImage.previewImage.width / 2,
                previewImage.previewImage.height / 2
            )

        // Listeners are replaced on every call, so they always use the latest path and
        // orientation.
        previewImage.retakeButton.setOnClickListener {
            if (!ClickUtils.canClick(1000L)) {
                return@setOnClickListener
            }
            // Retake restores the live view: the lens hint is set as on OPEN, the still is cleared
            // and hidden, and the buttons return.
            overlayBinding?.lensHint?.visibility = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                View.GONE
            } else {
                View.VISIBLE
            }
            previewImage.previewImage.setImageDrawable(null)
            previewImage.root.visibility = View.INVISIBLE
            setOverlayVisibility(View.VISIBLE)
        }
        previewImage.confirmButton.setOnClickListener {
            if (!ClickUtils.canClick(1000L)) {
                return@setOnClickListener
            }
            Logger.debug(TAG, "confirmSave")
            prepareSave()
            // The save runs on the thread pool under SaveCaptureTask.TAG, which finish uses to
            // cancel it; the lambda passes on the orientation read above.
            ThreadPool.submit(SaveCaptureTask(path, this) {
                rotationDegree
            })
        }
    }

    /**
     * Asks the media scanner to index the file behind a file URI, then loads its PhotoInfo and
     * delivers it to callBack on the UI thread.
     */
    internal fun scanMediaFile(uri:Uri, callBack:(fileInfo: PhotoInfo?)->Unit) {
        // toFile accepts only file-scheme URIs and throws for others; an unknown extension yields
        // a null MIME type.
        val fileExtension = uri.toFile().extension
        val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        val imagePath = uri.toFile().absolutePath
        MediaScanHelper.scanFile(
            context = applicationContext,
            paths = imagePath,
            mimeType = mimeType,
            scanCompletedListener = { path, uri ->
                Logger.debug(
                    TAG,
                    "Image capture scanned into media store:\n$path, $uri"
                )
                if(isActivityDestroyed()){
                    // Once the activity is destroyed, callBack is never invoked.
                    return@scanFile
                }
                val videoInfo = uri?.let {
                    GalleryUtil.getPhotoInfoFromUri(it, contentResolver)
                }
                runOnUiThread {
                    callBack(videoInfo)
                }
            }
        )
    }

    fun prepareSave() {

    }

    fun clearCaptureState() {
    }

    /**
     * Tears down around super.finish: releases the scan helper, cancels any save task by tag,
     * unbinds the camera and drops its observers, then stops the executor and the display
     * listener.
     */
    override fun finish() {
        clearCaptureState()
        MediaScanHelper.release()
        super.finish()
        ThreadPool.cancel(SaveCaptureTask.TAG)
        cameraProvider?.unbindAll()
        camera?.let { removeCameraObservers(it.cameraInfo) }
        cameraProvider = null
        camera = null
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onDestroy() {
        // Repeats the last steps of finish for destruction without finish; a second
        // ExecutorService.shutdown has no further effect.
        displayManager.unregisterDisplayListener(displayListener)
        cameraExecutor.shutdown()
        super.onDestroy()
    }

    /**
     * Fixed key reported through BlockKeyProvider.
     */
    override fun getKey(): String {
        return "/gallery/camera"
    }

    companion object {
        /**
         * Reference ratios for computeAspectRatio, about 1.333 and 1.778.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3
        private const val RATIO_16_9_VALUE = 16.0 / 9

        private const val TAG = "CameraActivity"
    }
}
