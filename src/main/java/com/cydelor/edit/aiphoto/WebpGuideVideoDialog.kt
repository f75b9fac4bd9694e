/*
 * Bottom dialog that plays a bundled animated WebP guide. Construction hides the window and starts
 * a Glide preload of the resource. When the preload succeeds or fails, the window gets a
 * full-width height based on screen width and becomes visible, and the WebP is loaded into the
 * badge image view. Callers only call show(); the dialog stays invisible until a preload callback
 * runs, and tapping the caption dismisses it.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import ui.binding.ConstraintImageTextBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cydelor.edit.R

/**
 * WebP播放对话框
 * 用于显示AiTool引导视频WebP播放
 */
class WebpGuideVideoDialog(
    context: Context,
    private val webpResId: Int,
    private val holderResId: Int
) : Dialog(context, R.style.BottomDialog) {

    private val binding = ConstraintImageTextBinding.inflate(layoutInflater)

    /**
     * Registers the owner Activity when the context is one, so the retry in loadWebpIntoView can
     * check its lifecycle.
     */
    init {
        (context as? Activity)?.let { setOwnerActivity(it) }
        Log.d(TAG, "初始化弹窗，WebP资源ID: $webpResId, Holder资源ID: $holderResId")
        setContentView(binding.root)
        configureWindow()
        // Called after configureWindow has hidden the window; both preload callbacks end by making
        // it visible.
        preloadWebp()
        binding.caption.setOnClickListener { dismiss() }
    }

    /**
     * 预加载WebP，完成后设置对话框高度
     */
    private fun preloadWebp() {
        val uri = "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$webpResId"
        
        // preload() fetches the resource into Glide's cache without a view, so the later load into
        // the badge can reuse it.
        Glide.with(context)
            .load(uri)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e(TAG, "预加载WebP失败", e)
                    // 失败时使用默认高度显示
                    showWithFallbackHeight()
                    // Returning false lets Glide carry on with its default handling after this
                    // listener.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // 预加载成功，计算尺寸并设置对话框
                    showWithHeight(resource)
                    return false
                }

            })
            .preload()
    }
    
    /**
     * 使用计算的高度显示对话框
     */
    private fun showWithHeight(drawable: Drawable) {
        // Sizes and reveals the window, then starts the load into the badge; the fallback path
        // does the same steps in the same order.
        val dialogHeight = computeDialogHeight(drawable)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight)
            decorView.visibility = View.VISIBLE
        }
        
        Log.d(TAG, "使用计算高度显示对话框: $dialogHeight")
        loadWebpIntoView()
    }

    /**
     * 计算弹窗高度
     * 根据正方形ImageView的大小计算
     * 限制最多显示屏幕高度的80%
     */
    private fun computeDialogHeight(drawable: Drawable): Int {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        
        // ImageView是正方形，高度等于屏幕宽度
        val imageViewSize = screenWidth
        
        // 获取左右padding
        val leftPadding = context.resources.getDimensionPixelSize(res.R.dimen.leftPadding)
        val rightPadding = context.resources.getDimensionPixelSize(res.R.dimen.rightPadding)
        val paddingHorizontal = leftPadding + rightPadding
        
        // 计算总高度（正方形ImageView + padding）
        val calculatedHeight = imageViewSize + paddingHorizontal

        
        // 确保不超过屏幕高度的80%
        val maxAllowedHeight = (screenHeight * 0.8).toInt()
        // For a 1080x2400 screen with paddings of 16px each, 1080 + 32 = 1112 is below the 1920
        // cap, so the result is 1112; on a 2400x1080 screen the 2432 total is capped at 864.
        val finalHeight = minOf(calculatedHeight, maxAllowedHeight)
        
        Log.d(TAG, "正方形ImageView高度: $imageViewSize, 计算总高度: $finalHeight")
        return finalHeight
    }

    /**
     * 加载WebP资源
     */
    private fun loadWebpIntoView() {
        // 使用完整的资源URI
        val uri = "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$webpResId"
        
        // Loads through the same URI as the preload; holderResId is shown in the badge until the
        // image arrives.
        Glide.with(context)
            .load(uri)
            .placeholder(holderResId)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Retries once, decoded as a GIF, on the next frame. The retry is skipped when
                    // the owner Activity is finishing or destroyed.
                    Log.e(TAG, "加载WebP到ImageView失败", e)
                    // 尝试重新加载一次
                    binding.badge.post {
                        // 使用Activity的生命周期检查
                        val canLoad = (ownerActivity as? Activity)?.let { activity ->
                            !activity.isFinishing && !activity.isDestroyed
                        } != false
                        
                        // When there is no owner Activity the let returns null, and null != false
                        // is true, so the retry still runs.
                        if (canLoad) {
                            // The retry decodes the resource as a GIF and has no listener, so a
                            // second failure is not retried.
                            Glide.with(context)
                                .asGif()
                                .load(uri)
                                .into(binding.badge)
                        }
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.d(TAG, "WebP加载到ImageView成功")
                    // Success is only logged; the badge target displays the drawable itself.
                    return false
                }

            })
            .into(binding.badge)
    }
    
    /**
     * 配置窗口属性
     */
    private fun configureWindow() {
        // The window starts invisible with wrap-content height; the preload callbacks replace both
        // once a height is known.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimation)
            // 在计算高度前先隐藏
            decorView.visibility = View.INVISIBLE
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    
    /**
     * 使用默认高度显示（降级处理）
     */
    private fun showWithFallbackHeight() {
        // 即使失败也使用正方形ImageView的高度
        val screenWidth = context.resources.displayMetrics.widthPixels
        val leftPadding = context.resources.getDimensionPixelSize(res.R.dimen.leftPadding)
        val rightPadding = context.resources.getDimensionPixelSize(res.R.dimen.rightPadding)
        // Same formula and 80% cap as computeDialogHeight.
        val maxAllowedHeight = (context.resources.displayMetrics.heightPixels * 0.8).toInt()
        // The window still opens at full size after a failed preload, so the badge can show the
        // placeholder while the load is attempted again.
        val fallbackHeight = minOf(screenWidth + leftPadding + rightPadding, maxAllowedHeight)

        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fallbackHeight)
            decorView.visibility = View.VISIBLE
        }
        loadWebpIntoView()
    }
    
    override fun show() {
        // 调用父类show()方法显示对话框
        // 高度计算将在预加载回调中进行
        super.show()
    }
    
    companion object {
        private const val TAG = "AiToolGuideVideoDialog"
    }
}
