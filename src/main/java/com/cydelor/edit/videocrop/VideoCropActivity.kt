/*
 * Screen that lets the user pick a crop region and start time for a video clip, renders the
 * cropped clip, and returns it to the caller. onCreate reads the clip's start, duration, path,
 * template ratio and padding from intent extras. It measures the video through VideoContainer and
 * links the crop layout, overlay and timeline as each other's listeners. onSureClick shows a
 * blocking loading dialog and runs doClip on the IO dispatcher. That result either resets the crop
 * with a toast or goes back through finishWithResult. The full-frame clipArea is the reference
 * that tells doClip whether the user narrowed the selection.
 */
package com.cydelor.edit.videocrop

import android.app.Dialog
import android.content.Intent
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.other.VideoClipper
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.base.view.DialogHelper
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.common.utils.Logger
import com.cydelor.edit.R
import com.calnonex.component.base.FloatUtils
import ui.binding.VideoCropBinding
import video.VideoSizeUtils
import toast.ToastUtil
import app.billing.BlockKeyProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoCropActivity : BaseEditActivity(), BlockKeyProvider {

    companion object {
        val TAG = "VideoCropActivity"
    }

    override fun getKey(): String = "/edit/videocrop"

    private var loadingDialog: Dialog? = null
    private var loadingView: LottieAnimationView? = null

    private var clipPath: String? = null
    private var clipDuration: Long = 0

    private var ratio: String? = null
    private lateinit var binding: VideoCropBinding
    private lateinit var mVideoContainer: VideoContainer

    /**
     * Normalized full frame (0..1 on both axes), given to the crop layout and later compared by
     * value with thumbnailClipArea; while they are equal the output keeps the whole source size.
     */
    private val clipArea = RectF(0f, 0f, 1f, 1f)
    /**
     * Filled by copying the required key_clip_padding extra in onCreate.
     */
    private val clipPadding = PointF()

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    override fun finish() {
        super.finish()
        // Runs on every exit path, including finishWithResult and the exit dialog, so the
        // "destroyTrans" task is cancelled after any finish.
        ThreadPool.cancel("destroyTrans")
    }

    /**
     * 取消裁剪返回按钮
     */
    override fun onBackPressed() {
        // The exit confirmation appears only when the crop layout reports unsaved changes; on
        // confirm it closes with the same transition as the plain path.
        if (binding.cropLayout.hasChanges()) {
            DialogHelper.showExitDialog(this, onConfirm = {
                finish()
                overrideCloseTransition(R.anim.e, R.anim.g)
            })
        } else {
            super.onBackPressed()
            overrideCloseTransition(R.anim.e, R.anim.g)
        }
    }

    /**
     * 取消裁剪返回按钮
     */
    fun onCancelClick(view: View) {
        // Behaves like onBackPressed but calls finish directly rather than the default back
        // handling.
        if (binding.cropLayout.hasChanges()) {
            DialogHelper.showExitDialog(this, onConfirm = {
                finish()
                overrideCloseTransition(R.anim.e, R.anim.g)
            })
        } else {
            finish()
            overrideCloseTransition(R.anim.e, R.anim.g)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VideoCropBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置状态栏高度
        val heightNotch = Const.STATUS_HEIGHT_DEFAULT
        // The divider takes the measured status bar height whenever the default constant is null
        // or differs from it.
        if (heightNotch == null || statusBarHeightNotch != heightNotch) {
            binding.divider.layoutParams.height = statusBarHeightNotch
        }

        // Missing start and duration extras default to 0.
        val clipStart = intent.getLongExtra("key_clip_start", 0)
        clipDuration = intent.getLongExtra("key_clip_duration", 0)
        val videoCropArea = intent.getParcelableExtra<RectF>("key_clip_area")
        clipPath = intent.getStringExtra("key_clip_path")
        val ratio1 =
            intent.getFloatExtra("template_ratio", Const.MODEL_RATIO)
        // Any template ratio not near 1.0 is treated as "9:16"; this string alone picks the shape
        // in getCropRect.
        ratio =
            if (FloatUtils.isNearRatio(ratio1, 1.0f)) "1:1" else "9:16"
        // The padding extra is required; the !! throws if the caller did not supply it.
        clipPadding.set(intent.getParcelableExtra<PointF>("key_clip_padding")!!)

        Logger.debug(TAG, "Video crop padding source=$clipPadding")

        mVideoContainer = VideoContainer(this, clipPath)

        //Todo 先拿到视频的真实宽高
        var sourceWidth = mVideoContainer.width
        var sourceHeight = mVideoContainer.height
        Logger.debug(
            TAG, "Video path=$clipPath, duration=${
                mVideoContainer.duration
            }, rotation=${mVideoContainer.rotation}"
        )
        // Rotation 90 or 270 swaps the axes, e.g. a 1920x1080 stream with rotation 90 is laid out
        // as 1080x1920; 0 and 180 keep the stored size.
        if (mVideoContainer.rotation % 180!= 0) {
            //可能存在旋转90或270度的情况， 需要替换一下width和. height
             val tmp = sourceHeight
            sourceHeight = sourceWidth
            sourceWidth = tmp
        }
        binding.cropLayout.setVideoSize(sourceWidth, sourceHeight)
        binding.cropLayout.setVideoSource(clipPath)
        binding.cropLayout.setClipRange(clipStart, clipDuration)
        binding.cropLayout.setClipPadding(clipPadding)
        binding.toolbar.titleText.setText(com.cydelor.edit.R.string.o0)

        // 裁剪区域
        binding.cropLayout.setClipArea(clipArea)
        // The overlay passes its own pixel size and receives the frame rect from getCropRect.
        binding.cropOverlay.setVideoCropAreaProvider { width, height ->
            getCropRect(width, height)
        }

        binding.cropOverlay.setVideoOverlayCallback(binding.cropLayout)
        val timeline = binding.timelineLayout
        // Crop layout and timeline listen to each other, so playback status flows to the timeline
        // and clip state, range and play requests flow back.
        binding.cropLayout.setVideoStatusListener(timeline)
        timeline.setVideoClipStateListener(binding.cropLayout)
        timeline.setVideoClipRangeListener(binding.cropLayout)
        timeline.setVideoClipPlayListener(binding.cropLayout)
        // The timeline gets the same container, start and duration so its thumbnails match the
        // cropped range.
        timeline.setVideoSource(mVideoContainer, clipStart, clipDuration)
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoContainer.release()
        binding.cropLayout.release()
        binding.timelineLayout.releaseThumbs()
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses and resumes with the activity lifecycle.
        binding.cropLayout.pause()
    }

    override fun onResume() {
        super.onResume()
        binding.cropLayout.resume()
    }

    /**
     * output: * key_clip_start: long
     * * key_clip_area
     * * key_clip_path: String
     * * key_clip_padding
     * 确认裁剪按钮
     */
    fun onSureClick(view: View) {
        // The dialog is not cancelable, so the user cannot interact until the clip callback
        // dismisses it.
        showLoading()
        binding.cropLayout.startClip()
        // 剪切视频
        lifecycleScope.launch(Dispatchers.IO) {
            // The callback may run off the main thread, so every UI step below goes through
            // runOnUiThread.
            doClip(clipPath!!, binding.cropLayout.clipStart, clipDuration.toInt()) { clippedPath ->
                if (TextUtils.isEmpty(clippedPath)) {
                    runOnUiThread {
                        dismissLoading()
                        ToastUtil.show(
                            this@VideoCropActivity,
                            R.string.v
                        )
                        binding.cropLayout.resetClip()
                    }
                } else {
                    Logger.error(
                        TAG,
                        "jdoe::clip, clip video $clippedPath."
                    )
                    runOnUiThread {
                        dismissLoading()
                        // Set results and finish
                        finishWithResult(clippedPath!!)
                    }
                }
            }
        }
    }

    /**
     * Output size starts from the source video size reduced by compressSize. When the selection is
     * narrower than the full frame, it becomes the selection's share of that size.
     * VideoClipper.clip then writes to a path built from start and duration. Its result reaches
     * callback, with an empty output turned into null.
     */
    private fun doClip(srcPath: String, start: Long, duration: Int, callback: ((String?) -> Unit)?) {
        var dstPath = Const.getMvClipPath(applicationContext, start, duration)

        var srcSize: Point  = VideoSizeUtils.getVideoSize(
            VideoSizeUtils.getVideoInfo(
                this@VideoCropActivity,
                srcPath
            )
        )
        val adaptiveSize: Point = VideoSizeUtils.compressSize(srcSize)
        if(adaptiveSize != srcSize) {
            srcSize = adaptiveSize
            VideoSizeUtils.getVideoInfo(this, dstPath)
        }
        var compressWidth = srcSize.x
        var compressHeight = srcSize.y
        // 只裁剪缩略图选区时，输出尺寸取选区大小
        if (binding.cropLayout.thumbnailClipArea != clipArea) {
            Logger.debug("thumbnailClipArea","thumbnailClipArea")
             // Scales the normalized selection to pixels, e.g. area (0.25, 0, 0.75, 1) on a
             // 720x1280 size gives 360x1280.
             val rect = RectF(binding.cropLayout.thumbnailClipArea.left * srcSize.x, binding.cropLayout.thumbnailClipArea.top * srcSize.y,
                 binding.cropLayout.thumbnailClipArea.right * srcSize.x, binding.cropLayout.thumbnailClipArea.bottom * srcSize.y)
             // toInt truncates fractional pixels.
             compressWidth = (rect.right - rect.left).toInt()
             compressHeight = (rect.bottom - rect.top).toInt()
            Logger.debug("thumbnailClipArea","compressWidth:$compressWidth,compressHeight:$compressHeight")
        }

        VideoClipper.clip(applicationContext, srcPath, dstPath, mVideoContainer.duration, start, compressWidth, compressHeight, duration, binding.cropLayout.thumbnailClipArea) { outPutPath ->
            dstPath = outPutPath
            // Only a non-empty output path counts as success.
            if (TextUtils.isEmpty(outPutPath)) {
                callback?.invoke(null)
            } else {
                callback?.invoke(dstPath)
            }
        }
    }

    /**
     * Set results and finish.
     *
     * @param path Video clipped path.
     */
    private fun finishWithResult(path: String) {
        // The result uses the same keys as the input extras, with start, area and padding read
        // from the crop layout at this moment, so the caller can reopen the screen in the same
        // state.
        val intent = Intent()
        intent.putExtra("key_clip_start", binding.cropLayout.clipStart)
        intent.putExtra("key_clip_area", binding.cropLayout.clipArea)
        intent.putExtra("key_clip_path", path)
        intent.putExtra("key_clip_padding", binding.cropLayout.clipPadding)
        Logger.debug(TAG, "Video crop padding result=${binding.cropLayout.clipPadding}")
        setResult(RESULT_OK, intent)
        // Called from the UI thread in onSureClick, so finish runs immediately after setResult.
        runOnUiThread {
            finish()
            overrideCloseTransition(R.anim.e, R.anim.g)
        }
    }

    /**
     * Integer arithmetic: the frame width is height / 16 * 9, dividing first, centred
     * horizontally. With a 1080x1600 view, tmp = 900 and offsetX = 90, giving (90,0,990,1600) for
     * 9:16. For 1:1, len = 900 and offsetY = 350, giving a 900x900 square at (90,350,990,1250). If
     * tmp exceeds width, offsetX is negative and the rect reaches past the view.
     */
    private fun getCropRect(width: Int, height: Int): Rect {
        return if (ratio == "1:1") {
            val tmp = height / 16 * 9
            val offsetX = (width - tmp) / 2
            val len = width - offsetX * 2
            val offsetY = (height - len) / 2
            Rect(offsetX, offsetY, width - offsetX, height - offsetY)
        } else {
            val tmp = height / 16 * 9
            val offsetX = (width - tmp) / 2
            Rect(offsetX, 0, width - offsetX, height)
        }
    }

    /**
     * 设置loading弹窗
     */
    fun showLoading() {
        // Built once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = Dialog(this@VideoCropActivity, R.style.a)
            loadingDialog?.setContentView(R.layout.x)
            loadingView = loadingDialog?.findViewById(R.id.O)
            loadingDialog?.setCancelable(false)
        }
        // Shown only while the activity is alive, so no dialog is attached to a finishing window.
        if (!isFinishing && !isDestroyed) {
            loadingDialog?.show()
            loadingView?.playAnimation()
        }
    }

    fun dismissLoading() {
        // Dismisses only a dialog that is currently showing while the activity is alive; otherwise
        // it does nothing.
        if (loadingDialog != null && !isFinishing && !isDestroyed && loadingDialog?.window != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
            loadingView?.cancelAnimation()
        }
    }
}
