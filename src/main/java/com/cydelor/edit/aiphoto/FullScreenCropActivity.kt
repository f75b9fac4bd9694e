/*
 * Decodes the image named in the intent and shows it in a CropImageView locked to the intent's
 * aspect ratio. onCreate runs initViews, which runs setupCropView, and every layout change of the
 * crop view may restore an initial rect through applyCropRect. On confirm, confirmCrop reads the
 * view's rect on an IO coroutine. A rect meeting minWidth and minHeight is returned by
 * finishWithCrop; a smaller one shows an error toast. The bitmap, cropView, cropRect and minimum
 * sizes are shared across these steps.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.withAlpha
import com.cydelor.edit.ColorRes
import com.cydelor.edit.StringRes
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.common.utils.BitmapUtils
import ui.binding.PreviewBinding
import toast.ToastUtil
import crop.CropImageView
import croputil.CropRects
import croputil.CropPaints
import com.cydelor.common.utils.ClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FullScreenCropActivity : BaseEditActivity() {

    /**
     * Written on the IO coroutine in confirmCrop and read afterwards on the UI thread in
     * finishWithCrop.
     */
    private var cropRect: RectF? = null
    /**
     * Set in setupCropView; until then applyCropRect returns without moving the crop window.
     */
    private var bitmapProvider: (() -> Bitmap)? = null

    private var bitmap: Bitmap? = null
    private var cropView: CropImageView? = null

    private val binding by lazy {
        PreviewBinding.inflate(layoutInflater)
    }

    /**
     * A null or empty path makes initViews finish the activity.
     */
    private val imagePath: String? by lazy {
        intent.getStringExtra("key_singlegallery_path")
    }

    // 比例
    private val ratio: Pair<Int, Int> by lazy {
        // Casting to a non-null Pair throws if the extra is absent; first is passed as width and
        // second as height to setAspectRatio.
        @Suppress("UNCHECKED_CAST")
        intent.getSerializableExtra("template_ratio") as Pair<Int, Int>
    }
    private val initialCropRect: RectF? by lazy {
        // Given in decoded-bitmap pixels; applyCropRect scales it into view coordinates.
        intent?.getParcelableExtra("key_crop_image_rect")
    }

    /**
     * Checked on confirm; minHeight is recomputed from the ratio in setupCropView.
     */
    private var minWidth = 200
    private var minHeight = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
    }

    override fun onBackPressed() {
        binding.container.removeAllViews()
        super.onBackPressed()
    }

    private fun initViews() {
        // Adjust statusBar Height
        if (Const.STATUS_HEIGHT_DEFAULT == null ||
            statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT
        ) {
            // The overlay takes the notch status-bar height unless that equals the non-null
            // default constant.
            binding.overlay.layoutParams.height = statusBarHeightNotch
        }

        binding.coverImage.setOnClickListener { onCloseClick(it) }
        binding.watermark.setOnClickListener { onConfirmClick(it) }
        if (!TextUtils.isEmpty(imagePath)) {
            // applyCropRect scales against this decoded bitmap's width and height.
            bitmap = BitmapUtils.decodeFile(requireNotNull(imagePath), 1024, 1024)
        }
        // A missing path, failed decode or recycled bitmap ends the activity without setting a
        // result.
        if (bitmap == null || requireNotNull(bitmap).isRecycled) {
            finish()
            return
        } else {
            setupCropView()
        }
    }

    private fun onCloseClick(view: View?) {
        binding.container.removeAllViews()
        finish()
    }

    private fun onConfirmClick(view: View?) {
        if (ClickUtils.canClick()) {
            confirmCrop()
        }
    }
    private fun confirmCrop() {
        // The check runs on IO, and both outcomes move to the UI thread through runOnUiThread.
        lifecycleScope.launch(Dispatchers.IO) {
            cropRect = cropView?.transformRectF
            // With a 3:4 ratio, minHeight is 266, so a 250x260 rect fails on height and shows the
            // error toast.
            if ((cropRect != null) && (cropRect!!.width() >= minWidth)
                && (requireNotNull(cropRect).height() >= minHeight)
            ) {
                runOnUiThread { finishWithCrop() }
            } else {
                showErrorIfAlive()
            }
        }
    }
    private fun finishWithCrop() {
        // The activity may have been destroyed while the background step ran.
        if (isActivityDestroyed()) {
            return
        }
        binding.container.removeAllViews()
        // The same extra key that carries the initial rect carries the result back.
        val intent = Intent().apply { putExtra("key_crop_image_rect", cropRect) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showErrorIfAlive() {
        if (!isActivityDestroyed()) {
            runOnUiThread {
                showErrorToast()
            }
        }
    }

    private fun showErrorToast() {
        ToastUtil.show(this,  StringRes.cropTooSmall)
    }

    /**
     * 根据比例 首次设置裁剪框
     */
    private fun setupCropView() {
        // The container is cleared first, so only one crop view is attached.
        cropView = CropImageView(this)
        binding.container.removeAllViews()
        binding.container.addView(
            cropView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )
        cropView!!.setImageBitmap(bitmap)
        cropView?.let {
            val color = it.resources.getColor(ColorRes.cropMaskBackground)
            it.setCropMaskBackgroundColor(color)
            it.setOverlayBackground(color.withAlpha(0.75f))
            it.setSizeTextVisible(false)
            it.setGuidelinesVisible(false)
            it.setCornersVisible(false)
            it.setFixedAspectRatio(true)
            it.setAspectRatio(ratio.first, ratio.second)
            minWidth = 200
            // Keeps the minimum box in the crop ratio: 16:9 gives 9*200/16 = 112 by integer
            // division.
            minHeight = ratio.second * 200 / ratio.first

            bitmapProvider = { bitmap!! }

            // This fires on every layout change, so the initial rect is applied again on each one,
            // not only the first.
            it.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val baseRect = initialCropRect
                // Nothing is applied when no initial rect was passed or it is empty.
                if (baseRect != null && !isActivityDestroyed() && !baseRect.isEmpty) {
                    applyCropRect(baseRect)
                }
            }
        }
    }

    /**
     * Maps baseRect from bitmap pixels to view coordinates by dividing by bitmap size over
     * bitmapRect size, then offsetting by bitmapRect's origin.
     */
    private fun applyCropRect(baseRect: RectF) {
        val source = bitmapProvider?.invoke() ?: return
        val strokeWidth = CropPaints.borderPaint(this).strokeWidth

        val mBitmapRect = CropRects.bitmapRect(
            source, cropView, strokeWidth
        )

        // Example: a 1000-pixel-wide bitmap drawn 500 wide gives 2, so baseRect.left 200 with
        // bitmapRect.left 40 puts x at 140.
        val sourceWidthRatio = source.width * 1f / mBitmapRect.width()
        val sourceHeightRatio = source.height * 1f  / mBitmapRect.height()

        val cropWidth = baseRect.width() / sourceWidthRatio
        val cropHeight = baseRect.height() / sourceHeightRatio

        // referenceCropArea holds the scaled left and referenceCropLeft the scaled top.
        val referenceCropArea =  baseRect.left / sourceWidthRatio
        val referenceCropLeft =  baseRect.top / sourceHeightRatio

        val x = referenceCropArea + mBitmapRect.left
        val y = referenceCropLeft + mBitmapRect.top

        // The crop window is placed by setting each Edge coordinate; right and bottom add the
        // scaled size to x and y.
        Edge.LEFT.setCoordinate(x)
        Edge.TOP.setCoordinate(y)
        Edge.RIGHT.setCoordinate(x + cropWidth)
        Edge.BOTTOM.setCoordinate(y + cropHeight)
    }

    companion object
}
