/*
 * Draws a bubble bitmap over the thumb of a seek bar, with the current value written inside it,
 * and fades both out after the user lets go or the progress is set. The bar registers itself with
 * the superclass as its change listener and forwards every callback to a listener stored
 * separately. Touch start, progress changes, visibility changes and window attach or detach all
 * reset or restart one shared fade animator. Setting drawTextForever skips all fading, so the
 * bubble stays visible.
 */
package com.cydelor.edit.filter

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.cydelor.common.utils.DensityUtils
import com.cydelor.edit.ColorRes
import com.cydelor.edit.DrawableRes
import java.text.DecimalFormat

@SuppressLint("AppCompatCustomView")
class VideoProgressSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    SeekBar(context, attrs), SeekBar.OnSeekBarChangeListener {

    /**
     * Draws both the bubble bitmap and the text, so its alpha fades the two together.
     */
    private lateinit var mPaint: Paint
    private val textBounds = Rect()

    /**
     * The drawn value is (progress + progressOffset) / progressDivisor with integer division; with
     * the defaults 1 and 0 it equals progress.
     */
    private var progressDivisor = 1
    private var progressOffset = 0
    private var thumbBitmap: Bitmap? = null
    private var fadeAnimator: ValueAnimator? = null
    private var textVisible = true
    private var drawTextForever = false
    private var listener: OnSeekBarChangeListener? = null
    private var attached = false
    /**
     * A fade deferred by setVisibility while the view is detached; it is run in onAttachedToWindow
     * or dropped on detach or hide.
     */
    private var pendingAction: (() -> Unit)? = null
    private var textAlpha: Int = 255 // alpha of the drawn progress text
    private val formatter: DecimalFormat by lazy {
        DecimalFormat("#")
    }

    var visibilityListener: ((Int) -> Unit)? = null

    init {
        setup()
    }

    private fun setup() {
        progressDrawable = ResourcesCompat.getDrawable(resources, DrawableRes.videoSeekBarProgress, null)
        thumb = ResourcesCompat.getDrawable(resources, DrawableRes.videoSeekBarThumb, null)
        thumbBitmap = ContextCompat.getDrawable(context, DrawableRes.videoSeekBarBubble)?.toBitmap()

        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.isAntiAlias = true
        mPaint.color = ContextCompat.getColor(context, ColorRes.seekBarText)
        mPaint.textSize = DensityUtils.sp2px(context, 14f)

        super.setOnSeekBarChangeListener(this) // bind after we create the mPaint object
    }

    /**
     * Cancels any running fade before restoring full opacity, so a stale animator cannot lower the
     * alpha again afterwards.
     */
    private fun resetTextAlpha() {
        fadeAnimator?.cancel()
        textAlpha = 255
        mPaint.alpha = textAlpha
        textVisible = true
    }

    /**
     * Shows the bubble at full alpha at once, then animates the alpha from 255 to 0 over
     * TEXT_ANIM_DURATION after TEXT_ANIM_DELAY.
     */
    private fun startFadeOut() {
        resetTextAlpha()
        invalidate()
        fadeAnimator = ValueAnimator.ofInt(255, 0).setDuration(TEXT_ANIM_DURATION).apply {
            addUpdateListener(::updateTextAlpha)
            startDelay = TEXT_ANIM_DELAY
            start()
        }
    }

    private fun updateTextAlpha(animation: ValueAnimator) {
        textAlpha = animation.animatedValue as Int
        // At alpha 0, onDraw stops drawing the bubble until something resets the alpha.
        if (textAlpha <= 0)
            textVisible = false
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        if (!drawTextForever) {
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        if (!drawTextForever) {
            pendingAction = null
            resetTextAlpha()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // setProgress and onDraw can run before setup has created the paint, so both return early
        // until it exists.
        if (!this::mPaint.isInitialized) return
        if (!drawTextForever && !textVisible) return

        // For example, progress 37 with offset 3 and divisor 10 gives 40 / 10 = 4, drawn as "4".
        val text = formatter.format((progress + progressOffset) / progressDivisor).toString()
        mPaint.getTextBounds(text, 0, text.length, textBounds)

        mPaint.alpha = textAlpha
        // This centres the text on the thumb position. With width 500, padding 25 on each side,
        // max 100 and progress 50: 0.5 × 450 = 225, then 225 + 25 = 250, minus half the text
        // width.
        val textX = progress.toFloat() / max * (width - paddingLeft - paddingRight) -
                textBounds.width() * 0.5f + paddingLeft

        // Without a bubble bitmap, neither the bubble nor the text is drawn. The text baseline
        // sits at 60% of the bitmap height.
        thumbBitmap?.let { bitmap ->
            val thumbX = progress.toFloat() / max * (width - paddingLeft - paddingRight) -
                    bitmap.width * 0.5f + paddingLeft
            canvas.drawBitmap(bitmap, thumbX, 0f, mPaint)
            val textY = bitmap.height * 0.6f
            canvas.drawText(text, textX, textY, mPaint)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        listener?.onProgressChanged(seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        listener?.onStartTrackingTouch(seekBar)
        // Dragging keeps the bubble fully visible. onStopTrackingTouch starts the fade.
        if (!drawTextForever) {
            resetTextAlpha()
            invalidate()
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        listener?.onStopTrackingTouch(seekBar)
        if (!drawTextForever) {
            startFadeOut()
        }
    }

    fun setDrawTextForever(forever: Boolean) {
        drawTextForever = forever
        postInvalidate()
    }

    /**
     * Stores the caller's listener instead of replacing this view as the superclass listener, so
     * the fade handling keeps working.
     */
    override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        this.listener = listener
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        if (!this::mPaint.isInitialized) return
        if (!drawTextForever) {
            startFadeOut()
        }
    }

    override fun setProgress(progress: Int, animate: Boolean) {
        super.setProgress(progress, animate)
        if (!this::mPaint.isInitialized) return
        if (!drawTextForever) {
            startFadeOut()
        }
    }

    override fun setVisibility(visibility: Int) {
        val oldVisibility = this.visibility
        super.setVisibility(visibility)
        // The callback fires on every call, even when the visibility does not change.
        visibilityListener?.invoke(visibility)
        if (drawTextForever) return
        // A fade starts only on a change to VISIBLE. If the view is not attached yet, the fade
        // waits until onAttachedToWindow.
        if (oldVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            if (attached) {
                startFadeOut()
            } else {
                pendingAction = { startFadeOut() }
            }
        } else if (visibility != View.VISIBLE){
            pendingAction = null
            resetTextAlpha()
        }
    }

    companion object {
        private const val TEXT_ANIM_DELAY = 1000L
        private const val TEXT_ANIM_DURATION = 200L
    }
}
