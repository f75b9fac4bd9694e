/*
 * Renders one movable, resizable text box inside a full-size view, either as a plain StaticLayout
 * or through a DynamicAnimatorManager built from a parsed effect file. Configuration flows from
 * setConfig through the individual setters into view fields and then into layoutText, which
 * rebuilds the layout and recomputes the local box (baseRect), the on-screen box and the
 * normalized bounds written back into the config. contentMatrix places the box in the view and is
 * changed by drags, by setTextMatrix and by centering. drawContent paints the text, the border and
 * the handle icons, and it records handle positions that the next ACTION_DOWN maps to view
 * coordinates for hit-testing. Setters only store values, so a refreshText call is needed before
 * the layout reflects them.
 */
package com.calnonex.text.component.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.TextPaintUtil
import com.calnonex.component.base.component.adsorption.AdsorptionManager
import com.calnonex.component.base.component.text.IDynamicTextCallback
import com.calnonex.component.base.component.text.IDynamicTextComponent
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.IDynamicTextView
import com.calnonex.component.base.component.text.ITextModifiedConfig
import com.calnonex.component.base.component.text.LogoDirectionEnum
import com.calnonex.text.component.animation.DynamicAnimatorManager
import com.calnonex.text.component.model.EventType
import com.calnonex.text.component.model.MediaTextInfo
import com.calnonex.text.component.model.TextEffect
import com.calnonex.text.component.model.TextElement
import com.calnonex.text.component.model.TextModifiedConfig

import json.FaceDrivenCallback
import res.Drawables
import util.BitmapUtil
import util.FileUtil
import util.FontUtil

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements IDynamicTextView. Touches are consumed only once setHandleTouch(true) has been called
 * and a layout exists, and every change to the box is reported to the registered callbacks through
 * onRectChange.
 */
class DynamicTextView constructor(context: Context?,
                                  attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr), IDynamicTextView {
    companion object {

        /**
         * Horizontal inset between the box edge and the text. It also offsets the drawing origin
         * and the exported matrix by boundsRect.left + PADDING.
         */
        private val PADDING = dp(2F)
        /**
         * Base vertical inset above and below the text. Once an effect loads, half of the
         * animator's text block height is added to it in textRectVerticalPadding.
         */
        val VERTICAL_PADDING = dp(4F)
        /**
         * Side of the square handle icons in pixels. Hit-testing uses half of this value with
         * integer division, so at density 3 it becomes 69 / 2 = 34.
         */
        private val ICON_SIZE = dp(23F).toInt()
        /**
         * Lower limit for the width that a scale drag can request.
         */
        private val MIN_WIDTH = dp(10F)
        private val TOUCH_SLOP = dp(5F)
        private val BORDER_WIDTH = dp(1F)

        /**
         * Converts dp to pixels with system density and adds 0.5. Callers that need whole pixels
         * truncate, so dp(23) at density 3 gives 69.5 and then 69 as an Int.
         */
        private fun dp(dp: Float): Float {
            val density: Float = Resources.getSystem().getDisplayMetrics().density
            return dp * density + 0.5f
        }
    }
    /**
     * The component supplies the font and texture delegates. The non-null assertion makes
     * construction throw if the factory returns null.
     */
    private val component: IDynamicTextComponent =
        ComponentFactory.instance.getDynamicTextComponent()!!
    private var adsorptionManager: AdsorptionManager? = null
    /**
     * Stays null until an effect file has been parsed. While it is null, all layout and drawing go
     * through staticLayout and textPaint.
     */
    private var animatorManager: DynamicAnimatorManager? = null
    private var staticLayout: StaticLayout? = null
    private val textPaint = TextPaint()
    /**
     * Copy-on-write, so a callback can remove itself while an event is being dispatched and the
     * loop keeps iterating its snapshot.
     */
    private val callbacks: CopyOnWriteArrayList<IDynamicTextCallback> = CopyOnWriteArrayList()
    /**
     * Decoded on first use. releaseBitmap also forces the decode, because it reads these lazy
     * values.
     */
    private val bitmapDelete by lazy { decodeBitmap(this, Drawables.iconDelete, ICON_SIZE) }
    private val bitmapEdit by lazy { decodeBitmap(this, Drawables.iconEdit, ICON_SIZE) }
    private val bitmapScale by lazy { decodeBitmap(this, Drawables.iconScale, ICON_SIZE) }
    private val borderPaint: Paint = Paint()
        .apply {
            color = Color.parseColor("#1A1A1E")
            style = Paint.Style.STROKE
            strokeWidth = BORDER_WIDTH
            isAntiAlias = true
        }
    /**
     * Adds anti-aliasing and bitmap filtering to any canvas it is set on, both the view canvas and
     * the offscreen canvases.
     */
    private val drawFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )

    private var gestureDetector: GestureDetector? = null
    /**
     * X position from the previous scale event. handleScale widens the box by the difference from
     * it, so it must be reset on ACTION_DOWN.
     */
    private var lastTouchX = 0f
    private var downX = 0f
    private var downY = 0f
    private var displayWidth: Int = 0
    private var displayHeight: Int = 0
    /**
     * Ratio of displayWidth to the device screen width, set in updateScaleFactor.
     */
    private var textScaleFactor: Float = 1f
    private var textFont: String? = null
    private var inEdit = false
    private var textHidden = false
    private var borderIconSet = false
    private var customDeleteIcon: Bitmap? = null
    private var customEditIcon: Bitmap? = null
    private var customRotateIcon: Bitmap? = null
    private var customScaleIcon: Bitmap? = null
    /**
     * Pixel size, not the scale factor callers pass to setTextSize. Exports divide it back by the
     * canvas width.
     */
    private var textSize: Float = 0f
    private var letterSpaceValue: Float = 0f
    private var text: String? = null
    /**
     * Width requested from or produced by the last layout. A value of 0 means the width is
     * measured from the widest line.
     */
    private var textWidth: Int = 0
    private var textHeight: Int = 0
    /**
     * Text size plus the logo space, along the axis chosen by updateLogoSpacing. It sizes baseRect
     * and places the edit and scale handles.
     */
    private var contentWidth: Int = 0
    private var contentHeight: Int = 0
    private var alignmentValue: Layout.Alignment = Layout.Alignment.ALIGN_CENTER
    private var logoBitmap: Bitmap? = null
    private var animationFirst: Boolean = false
    private var modifiedConfig: ITextModifiedConfig = TextModifiedConfig()
    /**
     * Chosen once on ACTION_DOWN and kept for the rest of the gesture, so later MOVE and UP events
     * go to the same handler.
     */
    private var touchAction: EventType = EventType.NONE
    /**
     * Places the box in view coordinates. An identity matrix means the box was never positioned,
     * and drawContent then draws nothing.
     */
    private var contentMatrix = Matrix()
    private var rotation: Float = 0f
    /**
     * Set from the first config or from recordOriginConfig and never replaced afterwards, so it
     * keeps the starting state.
     */
    private var originConfig: IDynamicTextConfig? = null
    private var inPreviewList: Boolean = false
    /**
     * Box built from textWidth alone. Its left edge plus PADDING is where the text origin sits in
     * exports and rendered frames.
     */
    private var boundsRect = RectF()
    /**
     * baseRect mapped to view coordinates at the start of each touch event. moveTextBy reads it to
     * limit how far the box can leave the view.
     */
    private var mappedRect = RectF()
    private var mediaTextInfo: MediaTextInfo? = null
    /**
     * Box in local coordinates: text or logo content plus PADDING on each side and
     * textRectVerticalPadding above and below, with the text top at y = 0.
     */
    private var baseRect = RectF()
    /**
     * On-screen center recorded by updateScreenCenter. alignCenterToOrigin restores this center
     * after a relayout so the box resizes around it.
     */
    private var originCenterX: Float = 0f
    private var originCenterY: Float = 0f
    private val bitmapSrcRect = Rect()
    private val iconDestRect = RectF()
    /**
     * Canvas matrix captured during drawing after the handle translation. ACTION_DOWN uses it to
     * map the handle rects into view coordinates.
     */
    private var drawMatrix: Matrix = Matrix()
    /**
     * Handle rectangle stretching from the delete icon center to the scale icon center. A touch
     * inside it starts a move.
     */
    private var handleArea = RectF()
    /**
     * Passed to file and logo reads to choose the decrypting path. setConfig overwrites it from
     * the config.
     */
    private var needDec: Boolean = true

    private var deleteRect = RectF()
    private var scaleRect = RectF()
    private var editRect = RectF()
    /**
     * The only one of these three flags that gates touch handling. If it is false, onTouchEvent
     * returns false and every handler returns early.
     */
    private var setHandleTouch: Boolean = false
    private var touchHandlingSet = false
    private var touchHandlingConfigured = false

    private val rotateMatrix: Matrix = Matrix()
    /**
     * Offscreen target for the static-layout branch of drawFrame. It is created at the requested
     * output size and reused while that size stays the same.
     */
    private var textBitmap: Bitmap? = null
    private var textBitmapCanvas: Canvas? = null
    /**
     * Starts at the base padding. setConfig raises it after an effect loads so the box has room
     * for the animator's extra block.
     */
    private var textRectVerticalPadding = VERTICAL_PADDING
    private var screenRect = RectF()

    /**
     * Runs effect loading on the main thread and is cancelled in destroy, so a pending load does
     * not call back after teardown.
     */
    private val coroutineScope = MainScope()

    /**
     * textColor and texture exclude each other: setting one clears the other, and exports carry
     * whichever is still set.
     */
    private var textColor: String? = null

    private var fullScreenGesture = false

    private var texture: String? = null

    private var deleteEnable = true

    private var editEnable = true

    private var scaleEnable = true

    private var viewType = "dyText"

    private var alignment = "center"

    private var mConfig: IDynamicTextConfig? = null

    private var textureBitmap: Bitmap? = null

    private var lineSpacing: Float = 1F

    private var mOldMyStory: Boolean = false

    private var useEffectInfo: Boolean = false

    private var isFromEditor = false

    /**
     * These two keep previous values when a config supplies 0.
     */
    private var startTime = 0L

    private var finalDuration = 0L

    private var fontPath = ""

    /**
     * Applies a whole config. mConfig is assigned first because setTextSize reads parentWidth
     * through getCanvasWidth. Without an effect path, layout and conditionReady run synchronously.
     * With one, they run only after the effect has loaded asynchronously, so callers must wait for
     * conditionReady before reading sizes.
     */
    override fun setConfig(textConfig: IDynamicTextConfig?) {
        if (textConfig == null) return
        mConfig = textConfig
        // Only the first non-null config is cloned, so later calls do not overwrite the starting
        // state.
        if (originConfig == null) {
            originConfig = textConfig.clone()
        }
        isFromEditor = textConfig.isFromEditor
        // Runs first so textScaleFactor is based on the new parent width.
        setDisplaySize(textConfig.parentWidth, textConfig.parentHeight)
        setTextFont(textConfig.textFont)
        setTextSize(textConfig.textSize)
        setTextLetterSpace(textConfig.textLetterSpacing)
        // Color is applied before texture. When the config has a texture, setTexture clears
        // textColor, so the texture wins.
        setTextColor(textConfig.textColor)
        setTexture(textConfig.texture)
        setText(textConfig.text)
        setTextWidth(textConfig.textWidth)
        setTextAlignment(textConfig.textAlignment)
        setTextLineSpace(textConfig.textLineSpacing)
        setTextRotation(textConfig.textRotation)
        viewType = textConfig.type ?: "dyText"
        needDec = textConfig.needDecrypt
        applyConfigLogo(textConfig)
        val effectPath = textConfig.effectPath
        // Empty or null means plain text: build the static layout now and signal readiness right
        // away.
        if (effectPath.isNullOrEmpty()) {
            refreshText()
            callbacks.forEach {
                it.conditionReady()
            }
            return
        }
        useEffectInfo = textConfig.useEffectInfo
        if (textConfig.startTime != 0L) {
            startTime = textConfig.startTime
        }
        if (textConfig.duration != 0L) {
            finalDuration = textConfig.duration
        }
        // When the manager already exists and no media update is asked for, onLoaded runs
        // immediately on the current thread.
        loadAnimation(effectPath, textConfig.isNeedUpdateMediaInfo) {
            animatorManager!!.setLogoView(this)
            // Example: with a text block height of 40, the padding becomes VERTICAL_PADDING + 20
            // above and below the text.
            textRectVerticalPadding = VERTICAL_PADDING + animatorManager!!.getTextBlockHeight() / 2F
            // Re-applied because the shader was set before this animator existed, and the animator
            // needs its own copy.
            setTexture(texture)
            refreshText()
            callbacks.forEach {
                it.conditionReady()
            }
        }
    }

    fun setTextElement(textElement: IDynamicTextConfig) {
        mConfig = textElement
        setConfig(textElement)
    }

    /**
     * Stores which properties the effect may override. applyTextInfo reads these flags when
     * animation-first values are in use.
     */
    override fun setAnimationFirstConfig(modifiedConfig: ITextModifiedConfig) {
        this.modifiedConfig = modifiedConfig
    }

    /**
     * Resizes the wrapping width during a scale drag. Example: layout width 300, finger moved +20
     * since the last event, so the target is 320, clamped between MIN_WIDTH and the view width.
     * The relayout is centered, so the box grows equally on both sides.
     */
    private fun handleScale(motionEvent: MotionEvent) {
        if (animatorManager == null && staticLayout == null) return
        if (!setHandleTouch || !scaleEnable) return
        val xOffset = motionEvent.x - lastTouchX
        val targetWidth = (animatorManager?.getLayoutWidth()
            ?: staticLayout!!.width.toFloat()) + xOffset
        val wrappedWidth = max(targetWidth, MIN_WIDTH)
        // Keeps the text box from wrapping wider than the view itself.
        val newWidth = min(wrappedWidth, this@DynamicTextView.width.toFloat())
        textWidth = newWidth.toInt()
        layoutText(textWidth, true)
        lastTouchX = motionEvent.x
        // Only the starting event of the gesture reports onScale, while every event reports the
        // new screen rect.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            for (callback in callbacks) {
                callback.onScale(this)
            }
        }
        for (callback in callbacks) {
            callback.onRectChange(getBorderRectOnScreen())
        }
    }

    /**
     * Copies the logo settings into mConfig and decodes the logo. It works on mConfig rather than
     * on the argument, so mConfig must already be set.
     */
    private fun applyConfigLogo(textConfig: IDynamicTextConfig) {
        mConfig?.also {
            it.logoLocation = textConfig.logoLocation ?: ""
            it.logoPath = textConfig.logoPath ?: ""
            // Reads mConfig.logoPath after it was reassigned on the line above, so the engine path
            // equals the new logo path.
            it.logoEnginePath = mConfig?.logoPath
            it.logoScale = textConfig.logoScale
            it.effectPath = textConfig.effectPath
            it.effectName = textConfig.effectName
            it.logoJsonPath = textConfig.logoJsonPath
            if (it.logoPath!!.isNotEmpty()) {
                // Tries the read with the config's decrypt flag first, then retries as a plain
                // file if that yields nothing.
                logoBitmap = BitmapUtil.loadBitmap(this.context, it.logoPath, textConfig.needDecrypt)
                if (logoBitmap == null) {
                    logoBitmap = BitmapUtil.loadBitmap(this.context, it.logoPath, false)
                }
            } else {
                logoBitmap = null
            }
        }
    }

    /**
     * Rebuilds boundsRect from the text width. When centered, it keeps the current horizontal
     * center, so a width change from 200 to 260 moves each side out by 30.
     */
    private fun updateBorderRect(autoHorizontalCenter: Boolean, maxTextWidth: Int, modeHeight: Int) {
        if (autoHorizontalCenter) {
            val rectCenterX = boundsRect.centerX()
            val normalTextWidth = maxTextWidth * 0.5F
            boundsRect.set(
                rectCenterX - normalTextWidth - PADDING,
                -textRectVerticalPadding,
                rectCenterX + normalTextWidth + PADDING,
                modeHeight + textRectVerticalPadding
            )
        } else {
            boundsRect.set(
                -PADDING,
                -textRectVerticalPadding,
                maxTextWidth + PADDING,
                modeHeight + textRectVerticalPadding
            )
        }
    }

    /**
     * Parses the effect and creates the animator unless one already exists. A true
     * needUpdateMediaInfo drops the old animator to force a rebuild.
     */
    private fun loadAnimation(
        effectPath: String,
        needUpdateMediaInfo: Boolean,
        onLoaded: () -> Unit
    ) {
        if (needUpdateMediaInfo) {
            animatorManager = null
        }
        if (animatorManager != null) {
            onLoaded()
            return
        }
        // Before the first layout the view reports 0 size, so the parent size from the config is
        // used to scale the effect's text size.
        var viewWidth = width
        var viewHeight = height
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = mConfig?.parentWidth ?: 0
            viewHeight = mConfig?.parentHeight ?: 0
        }
        coroutineScope.launch {
            val mediaTextInfo = try {
                parseEffect(context, effectPath)
            } catch (e: Exception) {
                Log.e("DynamicTextView", "load effect failed: $effectPath", e)
                return@launch
            }
            // The effect stores text size as a fraction of width. Example: 0.1 on a 720-wide view
            // gives 72 px.
            val measureWidth = mediaTextInfo.textSize * viewWidth
            mediaTextInfo.textSize = measureWidth
            // Runs before animatorManager is assigned, so any setters it calls update only the
            // view state. The animator then receives the synced mediaTextInfo through
            // setMediaInfo.
            applyTextInfo(mediaTextInfo, useEffectInfo || (needUpdateMediaInfo && animationFirst))
            animatorManager = DynamicAnimatorManager(context).apply {
                setMediaInfo(mediaTextInfo)
            }
            onLoaded()
        }
    }

    /**
     * Width in pixels of the widest line, measured with textPaint. It is 0 when text is null or
     * empty.
     */
    private fun measureTextWidth(): Float {
        return text?.split("\n")?.maxOfOrNull { textPaint.measureText(it) } ?: 0f
    }

    private fun notifyAdsorptionKeyUp(event: MotionEvent) {
        adsorptionManager?.onKeyUp(event)
    }

    /**
     * Reads and deserializes the effect JSON. A missing file or unparseable JSON throws
     * IllegalArgumentException instead of returning a partial result.
     */
    private suspend fun parseEffect(context: Context, effectPath: String): MediaTextInfo {
        return withContext(Dispatchers.IO) {
            Log.d("DynamicTextView", "effectPath: $effectPath")
            // Collapses doubled slashes in the path before the file is read.
            val path = effectPath.replace("//", "/")
            val effectJson = FileUtil.readText(context, path, needDec)
                ?: throw IllegalArgumentException("can not read text effect: $path")
            val mTextEffect = FaceDrivenCallback.json.fromJson(effectJson, TextEffect::class.java)
                ?: throw IllegalArgumentException("can not parse text effect: $effectJson")
            MediaTextInfo.from(mTextEffect)
        }
    }

    /**
     * Translates contentMatrix so that baseRect's mapped center lands back on the stored origin
     * center. Example: if the center was 500,300 and the new box maps to 520,300, the matrix gets
     * postTranslate(-20, 0).
     */
    private fun alignCenterToOrigin() {
        contentMatrix.mapRect(screenRect, baseRect)
        val centerX = screenRect.centerX()
        val centerY = screenRect.centerY()
        val dx = originCenterX - centerX
        val dy = originCenterY - centerY
        if (dx != 0f || dy != 0f) {
            contentMatrix.postTranslate(dx, dy)
        }
    }

    /**
     * A resource id of -1 means no custom icon, so that slot stays null and nothing is drawn for
     * it.
     */
    private fun loadIconOrNull(view: DynamicTextView, icon: Int): Bitmap? {
        if (icon == -1) return null
        return decodeBitmap(view, icon, ICON_SIZE)
    }

    /**
     * Places the box center at the view center. If the view has no size yet, the work is retried
     * after layout through post. The matrix is replaced rather than appended to, which drops any
     * earlier scale or move.
     */
    private fun moveToCenterIfNeeded(width: Int, height: Int) {
        if (width <= 0 || height <= 0) {
            post {
                moveToCenter()
            }
            return
        }
        if (animatorManager == null && staticLayout == null) return
        if (width > 0 && height > 0) {
            // Example: view 1080x1920 and baseRect center at 100,40 give a translation of 440,920.
            val dx = width / 2 - baseRect.centerX()
            val dy = height / 2 - baseRect.centerY()
            contentMatrix.setTranslate(dx, dy)
            updateScreenCenter()
        }
    }

    /**
     * Syncs the effect data with the view state. Without animation-first values, the view's values
     * overwrite the effect's. With them, each modifiedConfig flag decides the direction: true lets
     * the effect's value drive the view through the setter, and false copies the view's value into
     * the effect.
     */
    private fun applyTextInfo(mediaTextInfo: MediaTextInfo, useAnimationFirstValues: Boolean) {
        this.mediaTextInfo = mediaTextInfo
        if (useAnimationFirstValues) {
            rotation = mediaTextInfo.rotation
            mediaTextInfo.text = text ?: ""

            if (modifiedConfig.textFont) {
                setTextFont(mediaTextInfo.textFont)
            } else {
                mediaTextInfo.textFont = textFont
            }

            if (modifiedConfig.textSize) {
                // Converts the effect's pixel size back to a fraction of the actual width.
                // setTextSize then multiplies it by the canvas width, which can differ when the
                // view size and the parent width differ.
                setTextSize(mediaTextInfo.textSize * 1f / getActualWidth())
            } else {
                mediaTextInfo.textSize = textSize
            }

            if (modifiedConfig.textLetterSpace) {
                setTextLetterSpace(mediaTextInfo.textLetterSpacing)
            } else {
                mediaTextInfo.textLetterSpacing = letterSpaceValue
            }

            if (modifiedConfig.textColor) {
                setTextColor(mediaTextInfo.firstColor)
            } else {
                // With no stored color, which is the case after a texture was set, the effect
                // keeps its own first color.
                textColor?.let { mediaTextInfo.firstColor = it }
            }

            if (modifiedConfig.textAlignment) {
                setTextAlignment(mediaTextInfo.textGravity)
            } else {
                mediaTextInfo.textGravity = alignment
            }

            if (modifiedConfig.textLineSpace) {
                setTextLineSpace(mediaTextInfo.lineHeightMultiple)
            } else {
                mediaTextInfo.lineHeightMultiple = lineSpacing
            }
        } else {
            mediaTextInfo.text = text ?: ""
            mediaTextInfo.textFont = textFont
            mediaTextInfo.textSize = textSize
            mediaTextInfo.textLetterSpacing = letterSpaceValue
            textColor?.let { mediaTextInfo.firstColor = it }
            mediaTextInfo.textGravity = alignment
            mediaTextInfo.lineHeightMultiple = lineSpacing
        }
    }

    /**
     * Rebuilds the text layout and everything derived from it. The order matters: content size
     * from the logo spacing, then boundsRect, then baseRect with re-centering, then the normalized
     * config bounds, then a redraw. A non-positive width wraps to the widest measured line.
     */
    private fun layoutText(preferredWidth: Int, checkCenterRect: Boolean) {
        animatorManager?.also {
            val requestedWidth = if (preferredWidth > 0) preferredWidth else it.getTextWidth().toInt()
            val layout = StaticLayout(
                text,
                it.getTextPaint(),
                requestedWidth,
                alignmentValue,
                lineSpacing,
                0F,
                false
            )
            // The animator keeps the layout itself, so staticLayout stays as it was in this
            // branch.
            it.setStaticLayout(layout)
            textWidth = layout.width
            textHeight = layout.height
        } ?: run {
            // A text with no lines measures 0, so StaticLayout receives width 0.
            val requestedWidth = if (preferredWidth > 0) preferredWidth else measureTextWidth().toInt()
            staticLayout = StaticLayout(
                text,
                textPaint,
                requestedWidth,
                alignmentValue,
                lineSpacing,
                0F,
                false
            )
            textWidth = staticLayout!!.width
            textHeight = staticLayout!!.height
        }

        // Runs before the rect updates because they read contentWidth and contentHeight.
        updateLogoSpacing()
        updateBorderRect(checkCenterRect, textWidth, textHeight)
        updateTextRect(checkCenterRect)
        // Keeps mConfig's boxSize and centerPointF in step with every relayout.
        updateConfigBounds()
        postInvalidate()
    }

    /**
     * Writes the box center and size into mConfig as fractions of the view size, falling back to
     * the parent size before layout. Example: center x 540 in a 1080-wide view is stored as 0.5.
     * Returns immediately if no config is set.
     */
    private fun updateConfigBounds() {
        val config: IDynamicTextConfig = mConfig ?: return
        val mMatrix = Matrix(contentMatrix)
        val mRectF = RectF()
        mMatrix.mapRect(mRectF, baseRect)
        val cx = mRectF.centerX()
        val cy = mRectF.centerY()

        var tvWidth = width
        var tvHeight = height
        if (tvWidth == 0 || tvHeight == 0) {
            tvWidth = config.parentWidth
            tvHeight = config.parentHeight
        }
        val location = config.logoLocation

        if (!location.isNullOrEmpty()) {
            val width = mRectF.width()
            val height = mRectF.height()
            // With a logo, the width is the measured text width, capped at the box interior, plus
            // the logo space when the logo sits left or right.
            var textRectWidth = measureTextWidth().coerceAtMost(boundsRect.width() - PADDING * 2)
            if (location == LogoDirectionEnum.LEFT.location || location == LogoDirectionEnum.RIGHT.location) {
                textRectWidth += getLogoTotalSpace()
            }
            // Moves the exported center toward the side the text is aligned to. Example:
            // ALIGN_NORMAL with a text width of 100 in a box 160 wide gives an offset of -30.
            val offset = when (alignmentValue) {
                Layout.Alignment.ALIGN_NORMAL -> (textRectWidth - width) * 0.5f
                Layout.Alignment.ALIGN_CENTER -> 0f
                Layout.Alignment.ALIGN_OPPOSITE -> (width - textRectWidth) * 0.5f
                else -> 0f
            }
            config.boxSize?.set(textRectWidth * 1f / tvWidth, height * 1f / tvHeight)
            config.centerPointF.set((cx + offset) * 1f / tvWidth, cy * 1f / tvHeight)
        } else {
            // Without a logo, the full mapped box, padding included, is exported.
            val width = mRectF.width()
            val height = mRectF.height()
            config.boxSize?.set(width * 1f / tvWidth, height * 1f / tvHeight)
            config.centerPointF.set(cx * 1f / tvWidth, cy * 1f / tvHeight)
        }
    }

    /**
     * Rebuilds baseRect from the content size, centered on its old x when requested, then
     * re-applies the stored screen center so the box does not jump.
     */
    private fun updateTextRect(autoHorizontalCenter: Boolean) {
        if (autoHorizontalCenter) {
            val boxCenterX = baseRect.centerX()
            baseRect.set(
                boxCenterX - contentWidth * 0.5f - PADDING,
                -textRectVerticalPadding,
                boxCenterX + contentWidth * 0.5f + PADDING,
                contentHeight + textRectVerticalPadding
            )
        } else {
            baseRect.set(
                -PADDING,
                -textRectVerticalPadding,
                contentWidth + PADDING,
                contentHeight + textRectVerticalPadding
            )
        }
        alignCenterToOrigin()
    }

    /**
     * A left or right logo widens the content. Any other location, including none, adds the logo
     * space to the height. getLogoTotalSpace is 0 when no logo bitmap is loaded, so the size is
     * then just the text.
     */
    private fun updateLogoSpacing() {
        if (mConfig?.logoLocation == LogoDirectionEnum.RIGHT.location || mConfig?.logoLocation == LogoDirectionEnum.LEFT.location) {
            contentWidth = (textWidth + getLogoTotalSpace()).toInt()
            contentHeight = textHeight
        } else {
            contentWidth = textWidth
            contentHeight = textHeight + getLogoTotalSpace().toInt()
        }
    }

    /**
     * Fallback chain: view height, then the config's parent height, then an unspecified measure
     * pass. A 0 at each step moves on to the next.
     */
    private fun getActualHeight(): Int {
        return height.takeIf { it != 0 } ?: run {
            mConfig?.parentHeight ?: 0
        }.takeIf { it != 0 } ?: run {
            measure(0, 0)
            measuredHeight
        }
    }

    /**
     * Same chain as getActualHeight but for width. It prefers the view's own width, unlike
     * getCanvasWidth.
     */
    private fun getActualWidth(): Int {
        return width.takeIf { it != 0 } ?: run {
            mConfig?.parentWidth ?: 0
        }.takeIf { it != 0 } ?: run {
            measure(0, 0)
            measuredWidth
        }
    }

    @JvmName("deleteIcon") private fun getBitmapDelete(): Bitmap = bitmapDelete

    @JvmName("editIcon") private fun getBitmapEdit(): Bitmap = bitmapEdit

    @JvmName("scaleIcon") private fun getBitmapScale(): Bitmap = bitmapScale

    /**
     * Builds the box's screen rect from the view's screen location plus the matrix translation.
     * Scale and rotation in contentMatrix are not applied. The animator's larger extents widen the
     * rect symmetrically around the base box.
     */
    private fun getBorderRectOnScreenOfDyText(): Rect {
        val rect = Rect()
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        val values = FloatArray(9)
        contentMatrix.getValues(values)
        // Example: base width 200 and animator max width 260 give 0.5 * (200 - 260) = -30, so the
        // rect extends 30 px past each side.
        val baseWidth = baseRect.width()
        val baseHeight = baseRect.height()
        val maxRectWidth = animatorManager?.getMaxRectWidth() ?: baseWidth
        val maxRectHeight = animatorManager?.getMaxRectBottom() ?: baseHeight
        val width = maxRectWidth.coerceAtLeast(baseWidth)
        val height = maxRectHeight.coerceAtLeast(baseHeight)
        val left = location[0] + values[Matrix.MTRANS_X].toInt()
        // The value stored in right is the rect's left edge, and it is used as such in rect.set
        // below.
        val right = left + baseRect.left.toInt() + (0.5F * (baseWidth - width)).toInt()
        val top = location[1] + values[Matrix.MTRANS_Y].toInt() + baseRect.top.toInt() +
                (0.5F * (baseHeight - height)).toInt()
        val bottom = top + height.toInt()
        rect.set(right, top, right + width.toInt(), bottom)
        return rect
    }

    /**
     * Prefers the config's parent width over the view width. Text size scale factors are converted
     * against this width.
     */
    private fun getCanvasWidth(): Int {
        return (mConfig?.parentWidth ?: 0).takeIf { it != 0 }
            ?: width.takeIf { it != 0 }
            ?: run {
                measure(0, 0)
                measuredWidth
            }
    }

    private fun releaseBitmap() {
        if (!getBitmapDelete().isRecycled) {
            getBitmapDelete().recycle()
        }
        if (!getBitmapScale().isRecycled) {
            getBitmapScale().recycle()
        }
        if (!getBitmapEdit().isRecycled) {
            getBitmapEdit().recycle()
        }
    }

    /**
     * Records the current mapped center as the anchor that alignCenterToOrigin returns to after
     * later relayouts.
     */
    private fun updateScreenCenter() {
        contentMatrix.mapRect(screenRect, baseRect)
        originCenterX = screenRect.centerX()
        originCenterY = screenRect.centerY()
    }

    /**
     * Example: a display width of 540 on a 1080-pixel screen gives 0.5. Non-positive results fall
     * back to 1.
     */
    private fun updateScaleFactor(displayWidth: Int) {
        textScaleFactor =
            (displayWidth * 1f) / Resources.getSystem().displayMetrics.widthPixels - 0f
        if (textScaleFactor <= 0) {
            textScaleFactor = 1f
        }
    }

    /**
     * Scales the resource to a size-by-size square with filtering, ignoring its aspect ratio.
     */
    private fun decodeBitmap(view: View, resId: Int, size: Int): Bitmap {
        val bitmap = BitmapFactory.decodeResource(view.resources, resId)
        val scaleWidth = size / bitmap.width.toFloat()
        val scaleHeight = size / bitmap.height.toFloat()
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    /**
     * Draws the box and, in edit mode, its border and handles, in local coordinates after
     * concatenating contentMatrix and the rotation about the box center. It also refreshes
     * handleArea and drawMatrix on every draw, which is why touches need at least one draw
     * beforehand.
     */
    private fun drawContent(canvas: Canvas) {
        // An identity matrix means no position was ever set, so nothing is drawn.
        if (contentMatrix.isIdentity) return
        if (textHidden) return
        if (text.isNullOrEmpty()) return
        canvas.drawFilter = drawFilter
        canvas.save()
        canvas.concat(contentMatrix)
        if (rotation != 0f) {
            rotateMatrix.reset()
            rotateMatrix.postRotate(rotation, baseRect.centerX(), baseRect.centerY())
            canvas.concat(rotateMatrix)
        }

        // A border width of 0 turns the outline off even in edit mode.
        if (inEdit && borderPaint.strokeWidth > 0) {
            canvas.drawRect(baseRect, borderPaint)
        }
        canvas.save()
        // Text starts PADDING inside the box's left edge and at y = 0, which is the top of the
        // content inside the vertical padding.
        canvas.translate(baseRect.left + PADDING, 0f)
        // A top logo pushes the text down by the logo space, and a left logo pushes it right.
        // Right and bottom logos leave the text at the origin.
        if (mConfig?.logoLocation == LogoDirectionEnum.TOP.location) {
            canvas.translate(0F, getLogoTotalSpace())
        } else if (mConfig?.logoLocation == LogoDirectionEnum.LEFT.location) {
            canvas.translate(getLogoTotalSpace(), 0F)
        }
        animatorManager?.also {
            it.draw(canvas)
        } ?: run {
            staticLayout?.draw(canvas)
        }
        canvas.restore()

        // Move area: from the delete icon center to the scale icon center
        canvas.save()
        // From here, y = 0 is the box's top edge plus the vertical padding, so the handle rects
        // are offset by -textRectVerticalPadding to reach the border corners.
        canvas.translate(baseRect.left, baseRect.top + textRectVerticalPadding)

        // Captured so ACTION_DOWN can map the local handle rects into view coordinates.
        drawMatrix = canvas.matrix

        // Delete handle
        bitmapSrcRect.set(0, 0, getBitmapDelete().width, getBitmapDelete().height)
        // The delete icon is centered on the top-left border corner.
        iconDestRect.set(
            -PADDING - ICON_SIZE / 2,
            -textRectVerticalPadding - ICON_SIZE / 2,
            -PADDING + ICON_SIZE / 2,
            -textRectVerticalPadding + ICON_SIZE / 2
        )
        handleArea.right = iconDestRect.centerX()
        handleArea.top = iconDestRect.centerY()

        // Scale handle
        bitmapSrcRect.set(0, 0, getBitmapScale().width, getBitmapScale().height)
        // The scale icon is centered on the bottom-right border corner.
        iconDestRect.set(
            contentWidth + PADDING - ICON_SIZE / 2,
            contentHeight + textRectVerticalPadding - ICON_SIZE / 2,
            contentWidth + PADDING + ICON_SIZE / 2,
            contentHeight + textRectVerticalPadding + ICON_SIZE / 2
        )
        handleArea.left = iconDestRect.centerX()
        handleArea.bottom = iconDestRect.centerY()
        canvas.restore()

        // Handle icons
        if (inEdit && contentWidth > 0 && contentHeight > 0) {
            // Applied after the inner restore, inside the outer save that the final restore pops.
            canvas.translate(baseRect.left, baseRect.top + textRectVerticalPadding)

            // Delete
            if (deleteEnable) {
                bitmapSrcRect.set(0, 0, getBitmapDelete().width, getBitmapDelete().height)
                iconDestRect.set(
                    -PADDING - ICON_SIZE / 2,
                    -textRectVerticalPadding - ICON_SIZE / 2,
                    -PADDING + ICON_SIZE / 2,
                    -textRectVerticalPadding + ICON_SIZE / 2
                )
                // When custom icons were requested, a slot passed as -1 is skipped entirely
                // instead of falling back to the default icon.
                if (borderIconSet) {
                    customDeleteIcon?.also {
                        canvas.drawBitmap(it, bitmapSrcRect, iconDestRect, null)
                    }
                } else {
                    canvas.drawBitmap(getBitmapDelete(), bitmapSrcRect, iconDestRect, null)
                }
                // The last drawn position is kept for hit-testing, in local coordinates until
                // ACTION_DOWN maps it.
                deleteRect.set(iconDestRect)
            }

            // Edit
            if (editEnable) {
                bitmapSrcRect.set(0, 0, getBitmapEdit().width, getBitmapEdit().height)
                // The edit icon is centered on the top-right border corner.
                iconDestRect.set(
                    contentWidth + PADDING - ICON_SIZE / 2,
                    -textRectVerticalPadding - ICON_SIZE / 2,
                    contentWidth + PADDING + ICON_SIZE / 2,
                    -textRectVerticalPadding + ICON_SIZE / 2
                )
                if (borderIconSet) {
                    customEditIcon?.also {
                        canvas.drawBitmap(it, bitmapSrcRect, iconDestRect, null)
                    }
                } else {
                    canvas.drawBitmap(getBitmapEdit(), bitmapSrcRect, iconDestRect, null)
                }
                editRect.set(iconDestRect)
            }

            // Scale handle
            if (scaleEnable) {
                bitmapSrcRect.set(0, 0, getBitmapScale().width, getBitmapScale().height)
                iconDestRect.set(
                    contentWidth + PADDING - ICON_SIZE / 2,
                    contentHeight + textRectVerticalPadding - ICON_SIZE / 2,
                    contentWidth + PADDING + ICON_SIZE / 2,
                    contentHeight + textRectVerticalPadding + ICON_SIZE / 2
                )
                if (borderIconSet) {
                    customScaleIcon?.also {
                        canvas.drawBitmap(it, bitmapSrcRect, iconDestRect, null)
                    }
                } else {
                    canvas.drawBitmap(getBitmapScale(), bitmapSrcRect, iconDestRect, null)
                }
                scaleRect.set(iconDestRect)
            }
        }
        // Pops the outer save, discarding contentMatrix, the rotation and the handle translation.
        canvas.restore()
    }

    override fun onDraw(canvas: Canvas) {
        drawContent(canvas)
    }

    /**
     * Fires onDelete once per gesture, only on ACTION_DOWN, even though the later events of the
     * gesture are also routed here.
     */
    private fun handleDelete(motionEvent: MotionEvent) {
        if (motionEvent.action != MotionEvent.ACTION_DOWN) return
        if (!setHandleTouch || !deleteEnable) return
        for (callback in callbacks) {
            callback.onDelete(this)
        }
    }

    private fun handleEdit(motionEvent: MotionEvent) {
        if (motionEvent.action != MotionEvent.ACTION_DOWN) return
        if (!setHandleTouch || !editEnable) return
        for (callback in callbacks) {
            callback.onEdit(this)
        }
    }

    /**
     * Moves the box by the finger delta since the last event, clamped so that at most half the box
     * leaves the view on any side. Adsorption may then snap the delta. Example: left at 10, half
     * width 100 and a delta of -150 give -140, which is below -100, so dx becomes -110.
     */
    private fun moveTextBy(targetX: Float, targetY: Float) {
        if (!setHandleTouch) return
        var dx = targetX - downX
        var dy = targetY - downY
        val halfWidth = mappedRect.width() / 2f
        // A box taller than the view gets an allowance of its height minus dp(50) instead of half
        // its height.
        val halfHeight = if (mappedRect.height() > measuredHeight) {
            mappedRect.height() - dp(50F)
        } else {
            mappedRect.height() / 2f
        }

        if (dx < 0) {
            if (mappedRect.left <= -halfWidth) {
                dx = 0f
            } else if (mappedRect.left + dx < -halfWidth) {
                dx = -halfWidth - mappedRect.left
            }
        } else if (dx > 0) {
            // right and bottom here are the view's own edges, as given by its layout position.
            if (mappedRect.right - right >= halfWidth) {
                dx = 0f
            } else if (mappedRect.right + dx - right > halfWidth) {
                dx = halfWidth - (mappedRect.right - right)
            }
        }

        if (dy < 0) {
            if (mappedRect.top <= -halfHeight) {
                dy = 0f
            } else if (mappedRect.top + dy < -halfHeight) {
                dy = -halfHeight - mappedRect.top
            }
        } else if (dy > 0) {
            if (mappedRect.bottom - bottom >= halfHeight) {
                dy = 0f
            } else if (mappedRect.bottom + dy - bottom > halfHeight) {
                dy = halfHeight - (mappedRect.bottom - bottom)
            }
        }

        val centerX = screenRect.centerX()
        val centerY = screenRect.centerY()
        // Adsorption receives the current center and the clamped delta and returns the delta to
        // apply.
        if (adsorptionManager != null) {
            dx = adsorptionManager!!.getCorrectX(centerX, dx)
            dy = adsorptionManager!!.getCorrectY(centerY, dy)
        }
        if (dx != 0F || dy != 0F) {
            contentMatrix.postTranslate(dx, dy)
        }

        // Storing the new finger position makes the next event's delta incremental.
        downX = targetX
        downY = targetY
        updateScreenCenter()

        for (callback in callbacks) {
            callback.onRectChange(getBorderRectOnScreen())
        }
    }

    /**
     * Moves first, then feeds the event to a lazily created GestureDetector. A tap without a drag
     * therefore reaches onSingleTapUp and triggers onTextAreaClick.
     */
    private fun handleMove(motionEvent: MotionEvent) {
        moveTextBy(motionEvent.x, motionEvent.y)
        if (gestureDetector == null) {
            gestureDetector =
                GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    // A tap also ends adsorption, as on a normal release.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        for (callback in callbacks) {
                            callback.onTextAreaClick(this@DynamicTextView)
                        }
                        adsorptionManager?.onKeyUp(e)
                        return true
                    }
                })
        }
        gestureDetector!!.onTouchEvent(motionEvent)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are handled only once some layout exists and touch handling has been enabled.
        // Unhandled events fall back to View behavior.
        if (animatorManager != null || staticLayout != null) {
            if (!setHandleTouch) return false
            handleTouch(event)
            return if (touchAction != EventType.NONE) {
                true
            } else {
                super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * ACTION_DOWN picks one action for the whole gesture from the handle hits and the move area.
     * Later events are routed to that action, and ACTION_UP finishes adsorption and writes the
     * bounds back into the config.
     */
    private fun handleTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The hit-test box includes the rotation, unlike the rect recomputed on later
                // events.
                val matrix = Matrix(contentMatrix)
                if (rotation != 0f) {
                    matrix.preConcat(rotateMatrix)
                }
                matrix.mapRect(mappedRect, baseRect)

                val x = event.x
                val y = event.y
                downX = x
                downY = y
                lastTouchX = x

                // Update handle positions in current matrix
                val handleArea = RectF().also { drawMatrix.mapRect(it, this.handleArea) }
                // Handle rects are mapped into local copies in view coordinates, so the stored
                // local rects stay as drawContent left them.
                val scaleRect = RectF().also { drawMatrix.mapRect(it, this.scaleRect) }
                val editRect = RectF().also { drawMatrix.mapRect(it, this.editRect) }
                val deleteRect = RectF().also { drawMatrix.mapRect(it, this.deleteRect) }

                val touchSlop = TOUCH_SLOP
                val handleSize = ICON_SIZE

                // Example at density 3: tolerance = 15.5 + 34 = 49.5 px on each axis around an
                // icon center.
                val inHandleArea = handleArea.contains(event.x, event.y)

                // TOUCH PRIORITY DELETE -> EDIT -> SCALE -> MOVE
                if (inEdit &&
                    abs(x - deleteRect.centerX()) < touchSlop + handleSize / 2 &&
                    abs(y - deleteRect.centerY()) < touchSlop + handleSize / 2
                ) {
                    Log.d("DynamicTextView", "Handle Delete")
                    touchAction = EventType.DELETE
                    handleDelete(event)
                } else if (inEdit &&
                    abs(x - editRect.centerX()) < touchSlop + handleSize / 2 &&
                    abs(y - editRect.centerY()) < touchSlop + handleSize / 2
                ) {
                    Log.d("DynamicTextView", "Handle Edit")
                    touchAction = EventType.EDIT
                    handleEdit(event)
                } else if (inEdit &&
                    abs(x - scaleRect.centerX()) < touchSlop + handleSize / 2 &&
                    abs(y - scaleRect.centerY()) < touchSlop + handleSize / 2
                ) {
                    Log.d("DynamicTextView", "Handle Scale")
                    touchAction = EventType.SCALE
                    handleScale(event)
                } else if (inHandleArea) {
                    touchAction = EventType.MOVE
                    handleMove(event)
                } else if (fullScreenGesture) {
                    touchAction = EventType.MOVE
                    handleMove(event)
                } else {
                    touchAction = EventType.NONE
                    // Touching outside the box and its handles leaves edit mode.
                    inEdit = false
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
                // Refreshes the mapped box so move clamping uses the current position.
                contentMatrix.mapRect(mappedRect, baseRect)
                when (touchAction) {
                    EventType.DELETE -> handleDelete(event)
                    EventType.EDIT -> handleEdit(event)
                    EventType.SCALE -> {
                        handleScale(event)
                        // On release, a scale wider than the view is clamped to the view width and
                        // laid out again.
                        if (event.action == MotionEvent.ACTION_UP && textWidth > width) {
                            textWidth = width
                            refreshText()
                        }
                    }

                    EventType.MOVE -> handleMove(event)
                    else -> {}
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    notifyAdsorptionKeyUp(event)
                    Log.d("DynamicTextView", "updateTextRectInfo MotionEvent.ACTION_UP")
                    // Writes the final normalized position and size into mConfig once the gesture
                    // ends.
                    updateConfigBounds()
                }
            }
        }
        // The redraw is posted so handle positions recorded in drawContent reflect the latest
        // matrix before the next touch.
        if (touchAction != EventType.NONE) {
            post {
                invalidate()
            }
        }
    }

    override fun getOriginConfig(): IDynamicTextConfig? = originConfig
    /**
     * Keeps the current wrap width without centering. Call it after setters such as setText or
     * setTextSize, which do not relayout by themselves.
     */
    override fun refreshText() { layoutText(textWidth, false) }
    /**
     * Empty or null is ignored. Otherwise it replaces any texture: the shader is removed from both
     * paints and texture is cleared. Color.parseColor throws on an unparseable string.
     */
    override fun setTextColor(color: String?) {
        if (color.isNullOrEmpty()) return
        textColor = color
        texture = null
        textPaint.color = Color.parseColor(color)
        textPaint.shader = null
        animatorManager?.also {
            it.setTextColor(Color.parseColor(color))
            it.getTextPaint().shader = null
        }
    }

    /**
     * Null is ignored. The texture name is resolved to a bitmap through the component's delegate
     * and tiled with REPEAT. textColor is cleared even when no bitmap is found, and the previous
     * shader then stays on the paint.
     */
    override fun setTexture(texture: String?) {
        if (texture == null) {
            return
        }
        this.texture = texture
        textColor = null
        textureBitmap = component.textureDelegate?.getBitmap(context, texture)
        if (textureBitmap != null) {
            val bitmapShader =
                BitmapShader(textureBitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            animatorManager?.also {
                it.setShader(bitmapShader)
                postInvalidate()
            }
            textPaint.shader = bitmapShader
        }
    }
    /**
     * Stores both the raw string for export and the mapped Layout.Alignment used by later layouts.
     */
    override fun setTextAlignment(align: String) {
        alignmentValue = getAlignment(align)
        this.alignment = align
        animatorManager?.setTextAlign(align)
    }
    /**
     * Non-positive spacing falls back to 1, the StaticLayout multiplier for normal spacing.
     */
    override fun setTextLineSpace(lineSpace: Float) {
        lineSpacing = if (lineSpace <= 0) 1F else lineSpace
    }
    override fun setTextLetterSpace(letterSpace: Float) {
        letterSpaceValue = letterSpace
        textPaint.letterSpacing = letterSpace
        animatorManager?.setLetterSpacing(letterSpaceValue)
    }
    /**
     * Takes size as a fraction of the canvas width. Example: 0.1 on a 720-wide canvas gives 72 px.
     * Non-positive input is ignored, and 54 px is used when the canvas width is 0.
     */
    override fun setTextSize(textSizeScale: Float) {
        Log.d("DynamicTextView", "textPaint textSize Scale: $textSizeScale")
        if (textSizeScale <= 0) {
            return
        }
        textSize = textSizeScale * getCanvasWidth()
        if (textSize == 0F) {
            textSize = 54f
        }
        textPaint.textSize = textSize
        animatorManager?.setTextSize(textSize)
        Log.d("DynamicTextView", "textPaint: ${textSize}")
    }
    /**
     * A null delegate leaves the typeface null and the font path empty. The path is also written
     * into mConfig for export.
     */
    override fun setTextFont(textFont: String?) {
        this.textFont = textFont
        val fontDelegate = component.fontDelegate
        val typeface = fontDelegate?.getTypeface(context, textFont)
        textPaint.typeface = typeface
        animatorManager?.setTypeface(typeface)
        fontPath = fontDelegate?.getTypefacePath(textFont) ?: ""
        mConfig?.textFontPath = fontPath
    }
    override fun setDisplaySize(width: Int, height: Int) {
        displayWidth = width
        displayHeight = height
        updateScaleFactor(width)
    }

    /**
     * Null becomes an empty string, which drawContent treats as nothing to draw.
     */
    override fun setText(text: String?) {
        this.text = text ?: ""
    }

    override fun setTextRotation(rotation: Float) {
        this.rotation = rotation
    }

    override fun setStaticElement(element: IDynamicTextConfig) {
        this.mConfig = element
    }

    override fun getBitmapForManualEdit(bitmap: Bitmap?): Bitmap? = null

    override fun isBlend(): Boolean = false

    override fun setTextType(type: String) {
        viewType = type
    }

    /**
     * Expects the nine values of an android Matrix. The new center becomes the anchor for later
     * relayouts.
     */
    override fun setTextMatrix(mMatrix: FloatArray) {
        contentMatrix.setValues(mMatrix)
        updateScreenCenter()
    }

    override fun recordOriginConfig() {
        if (originConfig == null) {
            originConfig = exportConfig()
        }
    }

    override fun enableFullScreenGesture(enable: Boolean) {
        this.fullScreenGesture = enable
    }

    /**
     * Enables or disables all gesture handling for this view.
     */
    override fun setHandleTouch(handleTouch: Boolean) {
        setHandleTouch = handleTouch
        touchHandlingSet = true
        touchHandlingConfigured = true
    }

    override fun getTextFontSize(): Float = textSize
    override fun getTextRotation(): Float = rotation
    override fun setAnimationFirst(animationFirst: Boolean) {
        this.animationFirst = animationFirst
    }
    /**
     * Falls back to 1.5 when there is no config or the scale is 0.
     */
    override fun getLogoScale(): Float = (mConfig?.logoScale ?: 1.5F).takeIf { it != 0f } ?: 1.5F
    override fun isEditable(): Boolean = false

    fun setIsFromMyStory(isFromMyStory: Boolean) { mOldMyStory = isFromMyStory }
    fun getLogoBitmap(): Bitmap? = logoBitmap
    fun setNeedDec(needDec: Boolean) { this.needDec = needDec }
    fun setLogoBitmap(bitmap: Bitmap?) { logoBitmap = bitmap }
    /**
     * Resets the matrix to a pure translation, dropping any earlier transform, then records the
     * new center and normalized bounds.
     */
    fun setOriginPoint(point: Point) {
        contentMatrix.setTranslate(point.x * 1f, point.y * 1f)
        contentMatrix.mapRect(screenRect, baseRect)
        updateScreenCenter()
        Log.d("DynamicTextView", "updateTextRectInfo setOriginPoint")
        updateConfigBounds()
    }

    override fun setViewType(type: String) { viewType = type }
    override fun setTextWidth(width: Int) {
        this.textWidth = width
    }

    override fun getTextPaintStyle(style: String): Paint.Style {
        return animatorManager?.toPaintStyle(style) ?: Paint.Style.FILL
    }
    override fun getTextRectSize(): PointF = PointF(textWidth.toFloat(), textHeight.toFloat())
    /**
     * Case-insensitive. Anything other than left or right, including center or unknown strings,
     * gives ALIGN_CENTER.
     */
    override fun getAlignment(align: String): Layout.Alignment {
        return when {
            align.equals("left", true) -> Layout.Alignment.ALIGN_NORMAL
            align.equals("right", true) -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_CENTER
        }
    }

    /**
     * Null is ignored. The same callback added twice is stored twice and then notified twice.
     */
    override fun setOnTextCallback(callback: IDynamicTextCallback?) {
        callback?.let { callbacks.add(it) }
    }
    override fun pauseAnimation() {}
    override fun resumeAnimation() {}
    override fun attachAdsorptionManager(adsorptionManager: AdsorptionManager) {
        this.adsorptionManager = adsorptionManager
    }

    override fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }
    override fun setBorderWidth(width: Int) {
        borderPaint.strokeWidth = width.toFloat()
        invalidate()
    }
    /**
     * Marks custom icons as active even when all ids are -1, in which case no handle icons are
     * drawn at all.
     */
    override fun setBorderIcon(deleteIcon: Int, editIcon: Int, rotateIcon: Int, scaleIcon: Int) {
        borderIconSet = true
        customDeleteIcon = loadIconOrNull(this, deleteIcon)
        customEditIcon = loadIconOrNull(this, editIcon)
        customRotateIcon = loadIconOrNull(this, rotateIcon)
        customScaleIcon = loadIconOrNull(this, scaleIcon)
        invalidate()
    }

    override fun enableDeleteOption(deleteEnable: Boolean) {
        this.deleteEnable = deleteEnable
        invalidate()
    }

    override fun enableEditOption(editEnable: Boolean) {
        this.editEnable = editEnable
        invalidate()
    }

    override fun enableScaleOption(scaleEnable: Boolean) {
        this.scaleEnable = scaleEnable
        invalidate()
    }

    override fun setTextVisible(visible: Boolean) {
        this.textHidden = !visible
        invalidate()
    }

    override fun setInPreviewList(inPreviewList: Boolean) {
        this.inPreviewList = inPreviewList
    }

    override fun setBlend(blend: Int) {}

    override fun setTotalAnimationTime(time: Long) {
        animatorManager?.setDuration(time)
    }

    /**
     * The logo is a square whose side scales with the text size. Example: 60 px text and scale 1.5
     * give 90, or 0 when no logo is loaded.
     */
    override fun getLogoWidth(): Float {
        return if (logoBitmap == null)
            0f
        else
            textPaint.textSize * getLogoScale()
    }
    /**
     * Same width, but computed even when no logo bitmap is loaded.
     */
    override fun getLogoWidthWithNoLogo(): Float = textPaint.textSize * getLogoScale()
    /**
     * Adds a gap of 0.3 times the text height to the logo width, or returns 0 without a logo.
     */
    fun getLogoTotalSpace(): Float = getLogoWidth().takeIf { it != 0f }?.let { ( it + TextPaintUtil.getTextHeight(textPaint) * 0.3f ) } ?: 0f
    override fun startAnimationImmediately() {}
    override fun startAnimation() {}
    override fun stopAnimation() {}
    override fun isInEdit(): Boolean = inEdit
    override fun setStartAnimationTime(startTime: Long) {
        animatorManager?.setStartOffset(startTime)
    }
    override fun releaseElement() {}
    override fun isAnimationStarted(): Boolean = false
    override fun removeOnTextCallback(callback: IDynamicTextCallback?) {
        if (callback != null) {
            callbacks.remove(callback)
        }
    }
    override fun hasAddedTextCallBack(): Boolean = callbacks.isNotEmpty()
    override fun addTextCallback(callback: IDynamicTextCallback?) {
        setOnTextCallback(callback)
    }

    override fun addSubView(view: View, params: ViewGroup.LayoutParams?) {}
    /**
     * Resizes an incoming logo to the current logo's width, or to scale times text size, as a
     * square. A logo that already matches both dimensions is used directly after the old bitmap is
     * recycled.
     */
    override fun setLogo(logo: Bitmap?) {
        if (logo != null) {
            val size = logoBitmap?.width ?: (getLogoScale() * textPaint.textSize).toInt()
            logoBitmap = if (size == logo.width && size == logo.height) {
                logoBitmap?.recycle()
                logo
            } else {
                BitmapUtil.scaleBitmap(logo, size, size)
            }
            postInvalidate()
        }
    }
    override fun setLogoLocation(location: String) { mConfig?.logoLocation = location }
    override fun setLogoPath(path: String) {
        mConfig?.logoPath = path
        mConfig?.logoEnginePath = path
    }
    override fun getLayerId(): String = mConfig?.layerId ?: "-1"

    override fun getLogoLocation(): String = mConfig?.logoLocation ?: ""
    override fun getRootPath(): String = mConfig?.rootPath ?: ""
    override fun getStaticElement(): IDynamicTextConfig? = mConfig

    override fun setInEdit(inEdit: Boolean) {
        this@DynamicTextView.inEdit = inEdit
        invalidate()
    }
    override fun getTextScaleFactor(): Float = textScaleFactor
    override fun getViewType(): String = viewType

    override fun getLogo(): Bitmap? = logoBitmap

    override fun moveToCenter() {
        moveToCenterIfNeeded(width, height)
    }
    /**
     * Builds a TextElement snapshot of the current state. The matrix is shifted by boundsRect.left
     * + PADDING so its translation points at the text origin, matching how drawFrame positions
     * text. Text size is exported twice: as a fraction of the canvas width and as a fraction of
     * the actual width.
     */
    override fun exportConfig(addLineBreak: Boolean): IDynamicTextConfig {
        val mMatrix = Matrix(contentMatrix)
        mMatrix.postTranslate(boundsRect.left + PADDING, 0f)
        mMatrix.getValues(matrixValues)

        val textGradient = mediaTextInfo?.paintStyle ?: "fill"

        var strokeWidth = 0.0f
        var shadowOffsetX = 0.0f
        var shadowOffsetY = 0.0f
        var shadowRadius = 0.0f
        val shadowColor = mediaTextInfo?.secondColor

        // Stroke and shadow values are computed only when both the effect info and the animator
        // exist. Otherwise they stay 0.
        mediaTextInfo?.also {
            animatorManager?.also { animator ->
                strokeWidth = animator.calcStrokeWidth(it.paintStyle, it.outlineWidth)
                shadowOffsetX = animator.toPixels(it.shadowOffset)
                shadowOffsetY = animator.toPixels(it.shadowOffset)
                shadowRadius = animator.getShadowRadius()
            }
        }

        animatorManager?.toPaintStyle(mediaTextInfo?.paintStyle)

        // The logo is saved to a file so the engine can load it
        logoBitmap?.also {
            // Each export writes a new timestamped PNG under the app's files directory and points
            // logoEnginePath at it.
            val centerLogoPath: String = (context.filesDir.absolutePath
                    + "/edit/logo_" + System.currentTimeMillis() + ".png")
            BitmapUtil.saveBitmap(it.copy(Bitmap.Config.ARGB_8888, true), centerLogoPath)
            mConfig?.logoEnginePath = centerLogoPath
        }

        // Refreshes boxSize and centerPointF so the exported config carries the current placement.
        updateConfigBounds()

        // With line breaks requested, the animator's full text is used when available. Otherwise
        // the stored text is exported.
        val exportText = if (addLineBreak) animatorManager?.getFullText() ?: text else text

        // An empty font path is filled from the font name, with a default name used when textFont
        // is null.
        mConfig?.also { config ->
            config.textFontPath = if (config.textFontPath.isEmpty()) {
                FontUtil.getFontPath(config.textFont ?: "Arial")
            } else {
                config.textFontPath
            }
        }
        Log.d("DynamicTextView", "textPaint export textSize: ${textSize * 1f / getActualWidth()}")

        return TextElement(
            mConfig?.effectPath,
            mConfig?.effectName,
            exportText,
            textFont,
            alignment,
            textSize * 1f / getCanvasWidth(),
            lineSpacing,
            letterSpaceValue,
            textColor,
            texture,
            textGradient,
            strokeWidth,
            shadowColor,
            shadowOffsetX,
            shadowOffsetY,
            shadowRadius,
            rotation,
            displayWidth,
            displayHeight,
            textWidth,
            matrixValues,
            startTime,
            finalDuration,
            isFromEditor,
            needDec,
            useEffectInfo,
            viewType,
            mConfig?.logoLocation,
            mConfig?.logoPath,
            getLogoScale(),
            mConfig?.layerId,
            mConfig?.rootPath,
            mConfig?.resPath,
            mConfig?.constraints,
            mConfig?.logoJsonPath,
            mConfig?.logoEnginePath,
            mConfig?.centerPointF ?: PointF(0f, 0f),
            mConfig?.boxSize ?: PointF(0f, 0f),
            mConfig?.path ?: "",
            mConfig?.textFontPath ?: "",
            mConfig?.textGroupIndex ?: "1",
            mConfig?.logoGroupIndex ?: "2",
            textSize * 1f / getActualWidth(),
            isOldMyStory = mConfig?.isOldMyStory == true
        )
    }

    /**
     * Renders the box for an output frame. View coordinates are scaled uniformly and centered into
     * the output size, then the content matrix and text offset are applied before that mapping.
     * Returns null when nothing has been laid out.
     */
    override fun drawFrame(time: Long, outputWidth: Int, outputHeight: Int): Bitmap? {
        if (animatorManager != null) {
            val viewWidth = getActualWidth()
            val viewHeight = getActualHeight()
            val mMatrix = Matrix()
            // ScaleToFit.CENTER keeps the aspect ratio, so the view fits inside the output with
            // letterboxing.
            mMatrix.setRectToRect(
                RectF(0F, 0F, viewWidth * 1f, viewHeight * 1f),
                RectF(0F, 0F, outputWidth * 1f, outputHeight * 1f),
                Matrix.ScaleToFit.CENTER
            )

            val mMatrices = FloatArray(9)
            contentMatrix.getValues(mMatrices)
            animatorManager?.also {
                it.getMatrix().apply {
                    reset()
                    setValues(mMatrices)
                    // The same text-origin offset as in exportConfig, applied before the output
                    // mapping.
                    postTranslate(boundsRect.left + PADDING, 0F)
                    postConcat(mMatrix)
                }
                return it.renderFrame(time, outputWidth, outputHeight)
            } ?: run {
                return null
            }
        } else if (staticLayout != null) {
            val width = getActualWidth()
            val height = getActualHeight()
            val drawMatrix = Matrix()
            drawMatrix.setRectToRect(
                RectF(
                    0f, 0f, width.toFloat(), height.toFloat()
                ), RectF(
                    0f, 0f, outputWidth.toFloat(), outputHeight.toFloat()
                ), Matrix.ScaleToFit.CENTER
            )
            val matrixValues = FloatArray(9)
            contentMatrix.getValues(matrixValues)

            // Reuses one matrix instance across frames to avoid allocating per call.
            bitmapMatrix.reset()
            bitmapMatrix.setValues(matrixValues)
            bitmapMatrix.postTranslate(boundsRect.left + PADDING, 0f)
            bitmapMatrix.postConcat(drawMatrix)

            // Later calls redraw into and return the same bitmap, so a caller that keeps a frame
            // has to copy it before requesting the next one.
            if (textBitmap == null || textBitmap!!.width != outputWidth || textBitmap!!.height != outputHeight) {
                textBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
                textBitmapCanvas = null
            }

            if (textBitmapCanvas == null) {
                textBitmapCanvas = Canvas(textBitmap!!)
                textBitmapCanvas!!.setDrawFilter(drawFilter)
            }
            textBitmapCanvas!!.setMatrix(bitmapMatrix)
            // Clears the previous frame before drawing, since the bitmap is reused.
            textBitmapCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            staticLayout!!.draw(textBitmapCanvas!!)
            return textBitmap
        }
        return null
    }

    override fun getBorderRectOnScreen(): Rect {
        return getBorderRectOnScreenOfDyText()
    }

    /**
     * Kept as a field to avoid allocating per frame.
     */
    private val bitmapMatrix = Matrix()

    /**
     * Shared buffer that exportConfig fills and passes into the exported element.
     */
    private val matrixValues = FloatArray(9)

    /**
     * Snapshots the box as seen on screen into a new bitmap sized to the mapped box, or larger for
     * animator extents. Border and handles are included when in edit mode. Returns null while the
     * mapped size truncates to 0.
     */
    override fun drawTextBitmap(): Bitmap? {
        var width = screenRect.width()
        var height = screenRect.height()
        if (width.toInt() != 0 && height.toInt() != 0) {
            animatorManager?.also {
                width = width.coerceAtLeast(it.getMaxRectWidth())
                height = height.coerceAtLeast(it.getMaxRectBottom())
            }
            val textBitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
            val mCanvas = Canvas(textBitmap)
            mCanvas.drawFilter = drawFilter
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // Shifts the canvas so the mapped box's top-left corner lands at the bitmap origin.
            mCanvas.translate(
                -screenRect.left,
                -screenRect.top
            )
            drawContent(mCanvas)
            return textBitmap
        } else {
            return null
        }
    }

    /**
     * Cancelling the scope stops pending effect loads from calling onLoaded. The default icons are
     * recycled and all callbacks are dropped.
     */
    override fun destroy() {
        coroutineScope.cancel()
        releaseBitmap()
        callbacks.clear()
    }

}
