/*
 * Turns a MediaTextInfo and a StaticLayout into animated text frames, drawn either live onto a
 * canvas or as bitmaps for a given time. setMediaInfo configures the paints and stores the enter
 * and exit animator descriptions. setStaticLayout then rebuilds the per-line, per-word and
 * per-character TextAttr lists and builds two AnimatorSets. The ValueAnimators in those sets write
 * fade, position and scale into the shared TextAttr objects and into the clip and highlight
 * rectangle maps, and the draw methods read those same objects. The sets are never started:
 * renderFrame maps a timestamp onto a start offset, an enter phase, a hold phase and an exit
 * phase, seeks each child animator by hand, and paints into a reused bitmap. Because mediaInfo and
 * staticLayout are lateinit, setMediaInfo has to run before setStaticLayout, and both have to run
 * before rendering or drawing.
 */
package com.calnonex.text.component.animation

import android.animation.TimeInterpolator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.text.LogoDirectionEnum
import com.calnonex.text.component.model.AnimationDirectionType
import com.calnonex.text.component.model.AnimatorContentType
import com.calnonex.text.component.model.AnimatorInfo
import com.calnonex.text.component.model.AnimatorStageType
import com.calnonex.text.component.model.AnimatorType
import com.calnonex.text.component.model.LOOPMODE
import com.calnonex.text.component.model.MediaTextInfo
import com.calnonex.text.component.model.OneDynamicAnimation
import com.calnonex.text.component.model.PaintStyleType
import com.calnonex.text.component.model.TextAttr
import com.calnonex.text.component.widget.DynamicTextView
import java.util.Locale
import kotlin.math.max

/**
 * One instance keeps all geometry, paints and animators for one text item. Animator update
 * listeners and the draw methods share the same mutable lists and maps, so any rebuild of the
 * lists changes what every later frame draws.
 */
open class DynamicAnimatorManager(private val context: Context) {

    /**
     * Example with offset 1000, enter 500, loop 2000 and exit 400 under INFINITE: enterEnd is
     * 1500, loopEnd is 3500 and exitEnd is 3900. Time 1200 seeks the enter set to 200. Time 2000
     * holds with enter finished. Time 3700 seeks the exit set to 200. Time 3950 wraps to 50, which
     * is before the offset, so it returns null. The returned bitmap is a fresh copy each call.
     */
    open fun renderFrame(time: Long, frameWidth: Int, frameHeight: Int): Bitmap? {
        var time = time
        val enterEnd = mTartRenderingOffset + enterDuration
        val loopEnd = enterDuration + mTartRenderingOffset + calcLoopDuration()
        val exitEnd = mTartRenderingOffset + getTotalDuration()
        // The wrap period includes the start offset, so every infinite cycle begins with a blank
        // lead-in of that length.
        if (mediaInfo.loopMode == LOOPMODE.INFINITE) {
            time %= mTartRenderingOffset + enterDuration + calcLoopDuration() + exitDuration
        }
        // A time exactly equal to the offset also yields no frame, so the first drawn frame lies
        // strictly after the offset.
        if (time <= mTartRenderingOffset) return null
        if (time >= mTartRenderingOffset && time < enterEnd) {
            seekAnimations(time - mTartRenderingOffset, mAnimatorSetEnter)
        } else if (time >= enterEnd && time < loopEnd) {
            finishAnimations(mAnimatorSetEnter)
        } else {
            // Once time reaches exitEnd, the exit animators are pushed to their end values and no
            // frame is produced.
            if (time < loopEnd || time >= exitEnd) {
                finishAnimations(mAnimatorSetExit)
                return null
            }
            // The enter set is pinned to its end first, so attributes that no exit animator
            // touches keep their fully entered values while the exit set is seeked.
            finishAnimations(mAnimatorSetEnter)
            seekAnimations(time - loopEnd, mAnimatorSetExit)
        }
        // The bitmap is allocated once, at the size passed with the first rendered frame, and
        // later calls reuse it whatever size they pass.
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        }
        if (cacheCanvas == null) {
            cacheCanvas = Canvas(cacheBitmap!!)
            // The draw filter clears no flags and adds anti-aliasing and bitmap filtering to every
            // paint drawn through this canvas.
            cacheCanvas!!.drawFilter = PaintFlagsDrawFilter(0x00000000, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        }
        if (cacheCanvas != null) {
            // setMatrix replaces the whole matrix each frame. This also discards the rotation that
            // drawTextContent applies without a matching restore, so rotation does not accumulate
            // across frames.
            cacheCanvas!!.setMatrix(getMatrix())
            // CLEAR erases the previous frame's pixels, including alpha, before the new text is
            // drawn.
            cacheCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        drawTextContent(cacheCanvas!!)
        if (cacheBitmap != null) {
            // Only the copy leaves this method, because the cached bitmap is overwritten on the
            // next call.
            return cacheBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        }
        return null
    }

    /**
     * These are background padding values in pixels, computed as mediaInfo margin fractions times
     * a text height. applyMargins sets them from font metrics, and buildLineAttrs overwrites them
     * on every layout rebuild.
     */
    internal var marginLeft = 0f
    internal var marginTop = 0f
    internal var marginRight = 0f
    internal var marginBottom = 0f

    private var layoutDirty: Boolean = false

    /**
     * Mutates the existing textPaint and returns that same instance. textSize is set first because
     * toPixels scales the shadow offset and the stroke width by it. Both color strings go through
     * Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
     */
    private fun configureTextPaint(): TextPaint {
        textPaint.isAntiAlias = true
        textPaint.textSize = mediaInfo.textSize
        Log.d(tag,"1 textPaint: ${textPaint.textSize}")
        // When the component or its font delegate is absent, the typeface becomes null and the
        // paint draws with the default typeface.
        textPaint.typeface = ComponentFactory.instance.getDynamicTextComponent()?.fontDelegate?.getTypeface(context,mediaInfo.textFont)
        textPaint.color = Color.parseColor(mediaInfo.firstColor)
        // A shadow layer is added only for a positive offset, and its radius and color come from
        // getShadowRadius and secondColor.
        if (mediaInfo.shadowOffset > 0) {
            textPaint.setShadowLayer(getShadowRadius(), toPixels(mediaInfo.shadowOffset), toPixels(mediaInfo.shadowOffset), Color.parseColor(mediaInfo.secondColor))
        }
        textPaint.style = toPaintStyle(mediaInfo.paintStyle)
        textPaint.strokeWidth = calcStrokeWidth(mediaInfo.paintStyle, mediaInfo.outlineWidth)
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.letterSpacing = mediaInfo.textLetterSpacing
        return textPaint
    }

    private var rotation = 0f
    private var cacheBitmap: Bitmap? = null
    private var cacheCanvas: Canvas? = null
    /**
     * This is the clip length given by setDuration. calcLoopDuration and getTotalDuration use it
     * for every loop mode except INFINITE.
     */
    private var duration = 0L
    internal lateinit var mediaInfo: MediaTextInfo
    internal lateinit var staticLayout: StaticLayout;
    private var logoView: DynamicTextView? = null
    private var previewMode = false
    /**
     * setupAnimatorSets sets enterDuration and exitDuration to the latest end time among each
     * set's animators, with a floor of 10 ms.
     */
    private var enterDuration = 0L
    private var exitDuration = 0L
    private var inAnimation: OneDynamicAnimation? = null
    private var outAnimation: OneDynamicAnimation? = null
    /**
     * The enter lists default to empty and are always handed to buildAnimatorResult. The exit
     * lists stay null until mediaInfo provides them, and a null list is skipped.
     */
    private var inWholeAnimators: List<AnimatorInfo> = mutableListOf()
    private var inWholeDelay: Long = 0L
    private var inLineAnimators: List<AnimatorInfo> = mutableListOf()
    private var inLineDelay: Long = 0L
    private var inWordAnimators: List<AnimatorInfo> = mutableListOf()
    private var inWordDelay: Long = 0L
    private var inAlphaAnimators: List<AnimatorInfo> = mutableListOf()
    private var inAlphabetDelay: Long = 0L
    private var inBackgroundAnimators: List<AnimatorInfo> = mutableListOf()
    private var inBackgroundDelay: Long = 0L
    private var outWholeAnimators: List<AnimatorInfo>? = null
    private var outWholeDelay: Long = 0L
    private var outLineAnimators: List<AnimatorInfo>? = null
    private var outLineDelay: Long = 0L
    private var outWordAnimators: List<AnimatorInfo>? = null
    private var outWordDelay: Long = 0L
    private var outAlphaAnimators: List<AnimatorInfo>? = null
    private var outAlphabetDelay: Long = 0L
    private var outBackgroundAnimators: List<AnimatorInfo>? = null
    private var outBackgroundDelay: Long = 0L
    private val tag = "DynamicAnimatorManager"
    /**
     * This is the number of milliseconds of blank output before the enter phase starts. It
     * defaults to 1000 and is changed by setStartOffset.
     */
    private var mTartRenderingOffset: Long = 1000

    /**
     * Maps a 0..1 opacity to 0..255, so 0.5 gives 127 after truncation. Values above 1 are capped
     * at 255, and negative inputs are not raised to zero.
     */
    internal fun toAlpha(alpha: Float): Int {
        val alpha = (alpha * 255).toInt()
        return if (alpha > 255) 255 else alpha
    }

    /**
     * Ascent is negative in Android font metrics, so subtracting it from descent gives the
     * positive glyph height.
     */
    private fun getTextHeight(): Float {
        val fontMetrics = textPaint.fontMetrics
        return fontMetrics.descent - fontMetrics.ascent
    }

    /**
     * Only "center" and "left" are recognised. "left" maps to CENTER_VERTICAL, which carries no
     * horizontal bit, and anything else maps to NO_GRAVITY.
     */
    private fun toGravity(textAlign: String): Int {
        if (textAlign == "center") {
            return Gravity.CENTER
        } else if (textAlign == "left") {
            return Gravity.CENTER_VERTICAL
        } else {
            return Gravity.NO_GRAVITY
        }
    }

    private fun measureText(charText: String): Float {
        return textPaint.measureText(charText)
    }


    /**
     * Each group that is present replaces the stored list and its delay. A group missing from the
     * new mediaInfo keeps whatever an earlier call stored. Animator start delays come from each
     * AnimatorInfo; of these delays, only inWordDelay and inLineDelay are read elsewhere, by
     * createBlinkAnimator.
     */
    private fun applyInAnimations(mediaInfo: MediaTextInfo) {
        mediaInfo.inAnimators?.let { inAnimators ->
            inAnimation = inAnimators
            inAnimators.wholeAnimators?.let {
                inWholeAnimators = it
            }
            inAnimators.lineAnimators?.let {
                inLineAnimators = it
                inLineDelay = inAnimators.lineDelay

            }
            inAnimators.wordAnimators?.let {
                inWordAnimators = it

                inWordDelay = inAnimators.wordDelay

            }
            inAnimators.alphaAnimators?.let {
                inAlphaAnimators = it

                inAlphabetDelay = inAnimators.alphabetDelay

            }
            inAnimators.backgroundAnimators?.let {
                inBackgroundAnimators = it

                inBackgroundDelay = inAnimators.backgroundDelay

            }
            // The whole-text list is assigned a second time here, this time together with its
            // delay.
            inAnimators.wholeAnimators?.let {
                inWholeAnimators = it

                inWholeDelay = inAnimators.wholeDelay
            }
        }
    }

    /**
     * This mirrors the enter side, but these lists start null, so any exit group that was never
     * provided is skipped when the sets are built.
     */
    private fun applyOutAnimations(mediaInfo: MediaTextInfo) {
        mediaInfo.outAnimators?.let { outAnimators ->
            outAnimation = outAnimators
            outAnimators.lineAnimators?.let {
                outLineAnimators = it
                outLineDelay = outAnimators.lineDelay
            }
            outAnimators.wordAnimators?.let {
                outWordAnimators = it
                outWordDelay = outAnimators.wordDelay
            }
            outAnimators.alphaAnimators?.let {
                outAlphaAnimators = it
                outAlphabetDelay = outAnimators.alphabetDelay
            }
            outAnimators.backgroundAnimators?.let {
                outBackgroundAnimators = it
                outBackgroundDelay = outAnimators.backgroundDelay
            }
            outAnimators.wholeAnimators?.let {
                outWholeAnimators = it
                outWholeDelay = outAnimators.wholeDelay
            }
        }
    }

    /**
     * Builds one TextAttr per StaticLayout line and then derives the pixel margins from the last
     * line's height. For example, a backgroundMarginTop of 0.4 with a 50 px line gives 0.2 × 50 =
     * 10 px, while -0.5 gives -0.6 × 50 = -30 px. A positive fraction is halved and a non-positive
     * one is scaled by 1.2.
     */
    internal fun buildLineAttrs(): MutableList<TextAttr> {
        val lineAttrs = mutableListOf<TextAttr>()
        val layout = staticLayout
        val fontMetrics = layout.paint.fontMetrics
        var textHeight = fontMetrics.bottom - fontMetrics.top
        val layoutText = layout.text
        val lineCount = layout.lineCount
        (0 until lineCount).forEach { lineIndex ->
            val lineBounds = Rect()
            // getLineBounds returns the line's baseline and fills lineBounds, so y is a baseline
            // position rather than a top position.
            val lineBaseline = layout.getLineBounds(lineIndex, lineBounds).toFloat()
            val lineStart = layout.getLineStart(lineIndex)
            val lineEnd = layout.getLineEnd(lineIndex)
            layout.getLineBounds(lineIndex, lineBounds)
            // Despite its name, this value is the line's left coordinate from the layout, and it
            // is used only for left gravity.
            val lineWidth = layout.getLineLeft(lineIndex)
            // Newlines are stripped so they are neither measured nor drawn.
            val charText = layoutText.subSequence(lineStart, lineEnd).toString().replace("\n", "")
            var x: Float
            val textGravity = mediaInfo.textGravity
            // With a layout width of 300 and a line measuring 200, center gives x = 50, any
            // gravity other than left or center gives x = 100, and left uses the layout's own left
            // edge.
            if (textGravity == "left") {
                x = lineWidth + 0
            } else if (textGravity == "center") {
                x = (layout.width - measureText(charText)) * 0.5f
            } else {
                x = layout.width - measureText(charText)
            }
            // startX and startY are set equal to x and y, so animators can offset from this rest
            // position and return to it.
            val lineTextInfo = TextAttr(x, lineBaseline, charText, lineIndex, 0, false, x, lineBaseline, AnimatorContentType.LINE)
            Log.d(this.tag, "lineTextInfo: $lineTextInfo")
            lineTextInfo.left = x
            lineTextInfo.top = layout.getLineTop(lineIndex).toFloat()
            lineTextInfo.right = x + measureText(charText)
            // The bottom is the larger of the font-metric height and the layout's own line bottom.
            // The resulting height then carries into the next line's minimum.
            lineTextInfo.bottom = max(lineTextInfo.top + textHeight, layout.getLineBottom(lineIndex).toFloat())
            textHeight = lineTextInfo.bottom - lineTextInfo.top
            // The initial opacity comes from defaultAlpha, and the character attributes copy it
            // from their line.
            lineTextInfo.fade = toAlpha(mediaInfo.defaultAlpha)
            lineTextInfo.baseLine = lineBaseline
            lineTextInfo.textGravity = toGravity(mediaInfo.textGravity)
            lineAttrs.add(lineTextInfo)
        }
        val marginTop = if (mediaInfo.backgroundMarginTop > 0f) mediaInfo.backgroundMarginTop / 2 else mediaInfo.backgroundMarginTop * 1.2f
        val marginBottom = if (mediaInfo.backgroundMarginBottom > 0f) mediaInfo.backgroundMarginBottom / 2 else mediaInfo.backgroundMarginBottom * 1.2f
        marginLeft = mediaInfo.backgroundMarginLeft * textHeight
        marginRight = mediaInfo.backgroundMarginRight * textHeight
        this.marginBottom = marginBottom * textHeight
        this.marginTop = marginTop * textHeight
        return lineAttrs
    }

    /**
     * The rotation pivot starts at a large sentinel so that the first line's first character
     * replaces it. After that it keeps the smallest x seen among line-first characters. It is
     * never reset, so the pivot persists across rebuilds.
     */
    private var originPoint = Point(99999, 99999)
    /**
     * Requires lineAttrs to be built first. Each character's x is the line start plus the measured
     * width of the text before it in that line. The prefix is measured as one string, so letter
     * spacing between characters is included.
     */
    internal fun buildCharAttrs(): MutableList<TextAttr> {
        val charAttrs = mutableListOf<TextAttr>()
        var indexOfWord = 0
        var charIndex = 0
        lineAttrs.forEachIndexed { lineIndex, lineAttr ->
            val origin = lineAttr.charText
            var x = lineAttr.startX
            var drawText = ""
            if (lineIndex > 0) {
                // Word indices run across all lines and advance at each new line and at each
                // space, so a space shares the index of the word that follows it. For "ab cd", a
                // and b get 0, while the space, c and d get 1; a second line starts at 2. This
                // matches the numbering in buildWordAttrs.
                indexOfWord++
            }
            origin.forEachIndexed { index, c ->
                val string = c.toString()
                if (string == " ") {
                    indexOfWord++
                }
                val textWidth = textPaint.measureText(drawText)
                drawText += string
                val attr = TextAttr(x + textWidth, lineAttr.startY, string, charIndex, lineIndex, false, x + textWidth, lineAttr.startY, AnimatorContentType.ALPHABET)
                attr.indexOfWord = indexOfWord
                attr.left = attr.startX
                attr.top = lineAttr.top
                attr.right = attr.startX + textPaint.measureText(string)
                attr.bottom = lineAttr.bottom
                attr.fade = lineAttr.fade
                attr.baseLine = lineAttr.baseLine
                charAttrs.add(attr)
                // charIndex counts characters across all lines, while the position in the returned
                // list is the index that animators use.
                charIndex++
                if (index == 0 && originPoint.x > attr.startX) {
                    originPoint.x = attr.startX.toInt()
                    originPoint.y = attr.startY.toInt()
                }
            }
        }
        // Shuffling changes list positions. Because buildAnimatorResult staggers delays by
        // position, characters then appear in a random order, and charAttrs[index] in the alphabet
        // fade listener refers to the shuffled slot.
        if (mediaInfo.inAnimators?.isShuffleCharsDelays == true) {
            charAttrs.shuffle()
        }
        return charAttrs
    }

    /**
     * Words come from splitting each line on single spaces, so consecutive spaces yield empty
     * words that still consume an index. x includes marginLeft, which the line and character
     * positions do not.
     */
    internal fun buildWordAttrs(): MutableList<TextAttr> {
        val wordAttrs = mutableListOf<TextAttr>()
        var indexOfWord = 0
        lineAttrs.forEachIndexed { lineIndex, lineAttr ->
            var drawText = ""
            val words = lineAttr.charText
            val x = lineAttr.startX + marginLeft
            words.split(" ").forEach { word ->
                val textWidth = textPaint.measureText(drawText)
                val attr = TextAttr(x + textWidth, lineAttr.startY, word, indexOfWord, lineIndex, false, x + textWidth, lineAttr.startY, AnimatorContentType.WORD)
                drawText += "$word "
                attr.left = attr.startX
                attr.top = lineAttr.top
                attr.right = attr.startX + textPaint.measureText(word)
                // The word's bottom is set to the line baseline, not to the line's bottom edge.
                attr.bottom = lineAttr.startY
                attr.fade = lineAttr.fade
                attr.baseLine = lineAttr.baseLine
                wordAttrs.add(attr)
                indexOfWord++
            }
        }
        return wordAttrs
    }

    /**
     * The order matters: words, characters and the logo rectangle all read lineAttrs, and the logo
     * rectangle also reads the margins that buildLineAttrs sets.
     */
    private fun refreshAttrs() {
        lineAttrs = buildLineAttrs()
        wordAttrs = buildWordAttrs()
        charAttrs = buildCharAttrs()
        logoRect = computeLogoRect()
    }

    private fun applyRotation(mediaInfo: MediaTextInfo) {
        rotation = mediaInfo.rotation
    }

    internal var lineAttrs: MutableList<TextAttr> = mutableListOf()
    internal var wordAttrs: MutableList<TextAttr> = mutableListOf()
    internal var charAttrs: MutableList<TextAttr> = mutableListOf()
    /**
     * These sets are replaced on every setupAnimatorSets call. They are only ever seeked through
     * their childAnimations.
     */
    private var mAnimatorSetEnter = AnimatorSet()
    private var mAnimatorSetExit = AnimatorSet()

    /**
     * Must run after refreshAttrs, because every animator captures TextAttr objects and indices
     * from the current lists. Lines and backgrounds animate per line, words per word, and both
     * alphabet and whole-text animators per character, so a whole-text animator runs once for each
     * character with its own stagger. Each phase's length is the latest end over its groups, with
     * a floor of 10 ms.
     */
    private fun setupAnimatorSets() {
        val enterAllAnimatorList = mutableListOf<ValueAnimator>()
        val exitAllAnimatorList = mutableListOf<ValueAnimator>()

        var timeExit: Long = 0
        var timeEnter: Long = 0

        // The first exit group seeds timeExit, and each later group can only raise it.
        outLineAnimators?.let {
            val result = buildAnimatorResult(lineAttrs, it, AnimatorStageType.OUT)
            exitAllAnimatorList.addAll(result.animations)
            timeExit = max(0, result.totalTime)
        }

        outWordAnimators?.let {
            val result = buildAnimatorResult(wordAttrs, it, AnimatorStageType.OUT)
            exitAllAnimatorList.addAll(result.animations)
            timeExit = max(timeExit, result.totalTime)
        }

        outAlphaAnimators?.let {
            val result = buildAnimatorResult(charAttrs, it, AnimatorStageType.OUT)
            exitAllAnimatorList.addAll(result.animations)
            timeExit = max(timeExit, result.totalTime)
        }

        outBackgroundAnimators?.let {
            val result = buildAnimatorResult(lineAttrs, it, AnimatorStageType.OUT)
            exitAllAnimatorList.addAll(result.animations)
            timeExit = max(timeExit, result.totalTime)
        }

        outWholeAnimators?.let {
            val result = buildAnimatorResult(charAttrs, it, AnimatorStageType.OUT)
            exitAllAnimatorList.addAll(result.animations)
            timeExit = max(timeExit, result.totalTime)
        }

        val lineResult = buildAnimatorResult(lineAttrs, inLineAnimators, AnimatorStageType.ENTER)
        enterAllAnimatorList.addAll(lineResult.animations)
        timeEnter = max(0, lineResult.totalTime)

        val wordResult = buildAnimatorResult(wordAttrs, inWordAnimators, AnimatorStageType.ENTER)
        enterAllAnimatorList.addAll(wordResult.animations)
        timeEnter = max(timeEnter, wordResult.totalTime)

        val alphaResult = buildAnimatorResult(charAttrs, inAlphaAnimators, AnimatorStageType.ENTER)
        enterAllAnimatorList.addAll(alphaResult.animations)
        timeEnter = max(timeEnter, alphaResult.totalTime)

        val backgroundResult = buildAnimatorResult(lineAttrs, inBackgroundAnimators, AnimatorStageType.ENTER)
        enterAllAnimatorList.addAll(backgroundResult.animations)
        timeEnter = max(timeEnter, backgroundResult.totalTime)

        val wholeResult = buildAnimatorResult(charAttrs, inWholeAnimators, AnimatorStageType.ENTER)
        enterAllAnimatorList.addAll(wholeResult.animations)
        timeEnter = max(timeEnter, wholeResult.totalTime)

        // The 10 ms floor matches the dummy animator that ensureMinimumAnimation can insert. It
        // also keeps each phase's time window from being zero-length.
        val safeEnterAnimations = ensureMinimumAnimation(enterAllAnimatorList)
        timeEnter = max(timeEnter, 10)
        val safeExitAnimations = ensureMinimumAnimation(exitAllAnimatorList)
        timeExit = max(timeExit, 10)

        mAnimatorSetEnter = AnimatorSet()
        mAnimatorSetExit = AnimatorSet()

        mAnimatorSetEnter.playTogether(safeEnterAnimations as Collection<android.animation.Animator>)
        mAnimatorSetExit.playTogether(safeExitAnimations as Collection<android.animation.Animator>)

        enterDuration = timeEnter
        exitDuration = timeExit
        // This records each exit child's start delay by child index. On systems below API 24,
        // index 0 is the inserted dummy.
        mStartDelayMap.clear()
        mAnimatorSetExit.childAnimations.forEachIndexed { index, animator ->
            mStartDelayMap[index] = animator.startDelay
        }
    }

    /**
     * Below API 24 a 10 ms float animator with no listener is prepended, so every set has at least
     * one child. On newer systems the list is returned unchanged.
     */
    private fun ensureMinimumAnimation(animations: MutableList<ValueAnimator>): MutableList<ValueAnimator> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val dummy = ValueAnimator.ofFloat(0f, 1f)
            dummy.duration = 10
            dummy.startDelay = 0
            animations.add(0, dummy)
        }
        return animations
    }

    /**
     * Pairs every attribute with every animator description and uses the attribute's list position
     * as the stagger index. For example, with startTime 0, delay 50, duration 300 and three
     * attributes, the start delays are 50, 100 and 150 and totalTime is 450. A repeating animator
     * counts repeatCount + 1 plays.
     */
    private fun buildAnimatorResult(textInfoList: MutableList<TextAttr>, animatorInfoList: List<AnimatorInfo>, animatorStageType: AnimatorStageType): AnimatorResult {
        val animations = mutableListOf<ValueAnimator>()
        var totalTime: Long = 0
        textInfoList.forEachIndexed { index, textInfo ->
            animatorInfoList.forEach { animatorInfo ->
                val animator: ValueAnimator? = if (animatorInfo.contentType == AnimatorContentType.BACKGROUND) {
                    createBackgroundAnimator(animatorInfo, textInfo, index, animatorStageType)
                } else {
                    createAnimator(animatorInfo, textInfo, index, animatorStageType)
                }

                if (animator != null) {
                    totalTime = max(totalTime, animator.startDelay + animator.duration * (animator.repeatCount + 1))
                    animations.add(animator)
                }
            }
        }
        return AnimatorResult(totalTime, animations)
    }

    /**
     * Dispatches on the type string. Kerning, scale and blink ignore the enter or exit stage. An
     * unrecognised type yields null, and buildAnimatorResult drops it.
     */
    private fun createAnimator(animatorInfo: AnimatorInfo, textInfo: TextAttr, index: Int, animatorStageType: AnimatorStageType): ValueAnimator? {
        val typeValue = animatorInfo.animatorType
        return when {
            typeValue == AnimatorType.FADE.typeValue -> createFadeAnimator(animatorInfo, textInfo, index, animatorStageType)

            typeValue == AnimatorType.CLIP.typeValue -> createClipAnimator(animatorInfo, textInfo, index, animatorStageType)

            typeValue == AnimatorType.MOVE_TO_X.typeValue || typeValue == AnimatorType.MOVE_TO_Y.typeValue || typeValue == AnimatorType.TRANSLATE.typeValue || typeValue == AnimatorType.TRANSLATE_Y.typeValue || typeValue == AnimatorType.TRANSLATE_X.typeValue -> createTranslateAnimator(animatorInfo, textInfo, index, animatorStageType)

            typeValue == AnimatorType.KERNING.typeValue -> createKerningAnimator(animatorInfo, textInfo, index)

            typeValue == AnimatorType.SCALE.typeValue -> createScaleAnimator(animatorInfo, textInfo, index)

            typeValue == AnimatorType.BLINK.typeValue -> createBlinkAnimator(animatorInfo, textInfo, index)

            else -> null
        }
    }

    /**
     * Only FADE, SCALE_X and CLIP are handled for backgrounds; any other type yields null.
     */
    private fun createBackgroundAnimator(animatorInfo: AnimatorInfo, textInfo: TextAttr, index: Int, animatorStageType: AnimatorStageType): ValueAnimator? {
        val bgTypeValue = animatorInfo.animatorType
        return when {
            bgTypeValue == AnimatorType.FADE.typeValue -> createFadeAnimator(animatorInfo, textInfo, index, animatorStageType)

            bgTypeValue == AnimatorType.SCALE_X.typeValue || (bgTypeValue == AnimatorType.CLIP.typeValue) -> {
                createValueAnimator(animatorInfo, index) { value ->
                    // grows the line background from its left edge on enter, shrinks it on exit
                    val progress = if (animatorStageType == AnimatorStageType.ENTER) value else 1 - value
                    // A new Rect replaces the line's entry on each update. With left 20, width
                    // 100, both side margins 10 and progress 0.5, it spans 10 to 70, because the
                    // full width of 120 times 0.5 is 60.
                    val rect = Rect(0, 0, 0, 0)
                    highlightRects[index] = rect
                    val left = textInfo.left - marginLeft
                    val fullWidth = textInfo.width + marginLeft + marginRight
                    rect.left = left.toInt()
                    rect.top = (textInfo.top - marginTop).toInt()
                    rect.right = (left + fullWidth * progress).toInt()
                    rect.bottom = (textInfo.bottom + marginBottom).toInt()
                }
            }

            else -> null
        }
    }

    /**
     * Clamps both ends to 0..255 after scaling by 255. The start alpha is written immediately
     * during construction, so attributes show it even before the first seek. Line, word and
     * whole-text fades write into charAttrs, because only character fades are read when drawing.
     */
    private fun createFadeAnimator(animatorInfo: AnimatorInfo, textInfo: TextAttr, index: Int, animatorStageType: AnimatorStageType): ValueAnimator {
        val fromValue: Int = (animatorInfo.startValue * 255f).toInt()
        val toValue: Int = (animatorInfo.endValue * 255f).toInt()
        val start = if (fromValue < 0) 0 else if (fromValue > 255) 255 else fromValue
        val end = if (toValue < 0) 0 else if (toValue > 255) 255 else toValue

        when (animatorInfo.contentType) {
            AnimatorContentType.LINE -> {
                charAttrs.forEach {
                    if (it.lineIndex == index) {
                        it.fade = start
                    }
                }
            }

            AnimatorContentType.WORD -> {
                charAttrs.forEach {
                    if (it.indexOfWord == index) {
                        it.fade = start
                    }
                }
            }

            AnimatorContentType.WHOLE_TEXT -> {
                charAttrs.forEach { it.fade = start }
            }

            else -> {
                textInfo.fade = start
            }
        }

        return ValueAnimator.ofInt(start, end).apply {
            // The stagger uses index + 1, so even the first attribute waits one delay step. For
            // example, startTime 200, delay 40 and index 2 give 320 ms.
            startDelay = animatorInfo.startTime + animatorInfo.delay * (index + 1)
            duration = animatorInfo.duration
            // A null interpolator makes ValueAnimator fall back to linear interpolation.
            interpolator = animatorInfo.interpolator as TimeInterpolator?
            addUpdateListener {
                val alpha = it.animatedValue as Int
                when (animatorInfo.contentType) {
                    AnimatorContentType.LINE -> {
                        charAttrs.forEach { attr ->
                            if (attr.lineIndex == index) {
                                attr.fade = alpha
                            }
                        }
                    }

                    AnimatorContentType.WORD -> {
                        charAttrs.forEach { attr ->
                            if (attr.indexOfWord == index) {
                                attr.fade = alpha
                            }
                        }
                    }

                    AnimatorContentType.WHOLE_TEXT -> {
                        charAttrs.forEach { attr -> attr.fade = alpha }
                    }

                    // Alphabet fades look up the character by list position rather than through
                    // the captured textInfo, so after a rebuild they reach the new object in that
                    // slot.
                    AnimatorContentType.ALPHABET -> {
                        if (index < charAttrs.size) {
                            charAttrs[index].fade = alpha
                        }
                    }

                    // Background fades change the single shared bgPaint, so the most recent update
                    // sets the alpha of every highlight rectangle.
                    AnimatorContentType.BACKGROUND -> {
                        bgPaint.alpha = alpha
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Carries the latest end time and the animators built for one group.
     */
    data class AnimatorResult(val totalTime: Long, val animations: MutableList<ValueAnimator>) {
        override fun toString(): String {
            return "GetAnimListInfo(totalTime=$totalTime, animations=$animations)"
        }
    }

    /**
     * Animates 0..1 and scales it by a distance from calcTranslateDistance. On entry, x starts
     * displaced by -distance and settles at startX. On exit, it moves from startX to startX +
     * distance. Y motion ignores the stage and always settles at startY. For example, with
     * distance 100 and value 0.25 on enter, the offset is 75 and x is startX - 75.
     */
    private fun createTranslateAnimator(animatorInfo: AnimatorInfo, textInfo: TextAttr, index: Int, animatorStageType: AnimatorStageType): ValueAnimator {
        // A null type falls back to TRANSLATE_X. Plain TRANSLATE parses to its own value, which
        // matches no branch below, and its distance is 0, so it moves nothing.
        val actualType = parseAnimatorType(animatorInfo.animatorType ?: AnimatorType.TRANSLATE_X.typeValue)
        val translateDistance = calcTranslateDistance(animatorInfo, textInfo.charText)

        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animatorInfo.duration
            interpolator = animatorInfo.interpolator as TimeInterpolator?
            startDelay = animatorInfo.startTime + animatorInfo.delay * (index + 1)

            addUpdateListener {
                val value = it.animatedValue as Float
                when (animatorInfo.contentType) {
                    AnimatorContentType.LINE -> {
                        when (actualType) {
                            AnimatorType.MOVE_TO_X, AnimatorType.TRANSLATE_X -> {
                                if (animatorStageType == AnimatorStageType.ENTER) {
                                    val offset = (1 - value) * translateDistance
                                    textInfo.x = textInfo.startX - offset
                                    // Line moves are propagated to every character on that line,
                                    // because characters are what gets drawn.
                                    charAttrs.forEach { attr ->
                                        if (attr.lineIndex == index) {
                                            attr.x = attr.startX - offset
                                        }
                                    }
                                } else {
                                    val offset = value * translateDistance
                                    textInfo.x = textInfo.startX + offset
                                    charAttrs.forEach { attr ->
                                        if (attr.lineIndex == index) {
                                            attr.x = attr.startX + offset
                                        }
                                    }
                                }
                            }

                            AnimatorType.MOVE_TO_Y, AnimatorType.TRANSLATE_Y -> {
                                val offset = (1 - value) * translateDistance
                                textInfo.y = textInfo.startY - offset
                                charAttrs.forEach { attr ->
                                    if (attr.lineIndex == index) {
                                        attr.y = attr.startY - offset
                                    }
                                }
                            }

                            else -> {}
                        }
                    }

                    AnimatorContentType.WORD -> {
                        when (actualType) {
                            AnimatorType.MOVE_TO_X, AnimatorType.TRANSLATE_X -> {
                                val offset = if (animatorStageType == AnimatorStageType.ENTER) -(1 - value) * translateDistance else value * translateDistance
                                textInfo.x = textInfo.startX + offset
                                charAttrs.forEach { attr ->
                                    if (attr.indexOfWord == index) {
                                        attr.x = attr.startX + offset
                                    }
                                }
                            }

                            AnimatorType.MOVE_TO_Y, AnimatorType.TRANSLATE_Y -> {
                                val offset = (1 - value) * translateDistance
                                textInfo.y = textInfo.startY - offset
                                charAttrs.forEach { attr ->
                                    if (attr.indexOfWord == index) {
                                        attr.y = attr.startY - offset
                                    }
                                }
                            }

                            else -> {}
                        }
                    }

                    // Alphabet moves change only this character, since textInfo is itself an entry
                    // of charAttrs.
                    AnimatorContentType.ALPHABET -> {
                        when (actualType) {
                            AnimatorType.MOVE_TO_X, AnimatorType.TRANSLATE_X -> {
                                textInfo.x = textInfo.startX - (1 - value) * translateDistance
                            }

                            AnimatorType.MOVE_TO_Y, AnimatorType.TRANSLATE_Y -> {
                                textInfo.y = textInfo.startY - (1 - value) * translateDistance
                            }

                            else -> {}
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Any unrecognised or null string, BLINK included, falls back to FADE.
     */
    private fun parseAnimatorType(typeValue: String?): AnimatorType {
        return when (typeValue) {
            AnimatorType.FADE.typeValue -> AnimatorType.FADE
            AnimatorType.SCALE.typeValue -> AnimatorType.SCALE
            AnimatorType.SCALE_X.typeValue -> AnimatorType.SCALE_X
            AnimatorType.SCALE_Y.typeValue -> AnimatorType.SCALE_Y
            AnimatorType.TRANSLATE.typeValue -> AnimatorType.TRANSLATE
            AnimatorType.TRANSLATE_X.typeValue -> AnimatorType.TRANSLATE_X
            AnimatorType.TRANSLATE_Y.typeValue -> AnimatorType.TRANSLATE_Y
            AnimatorType.MOVE_TO_X.typeValue -> AnimatorType.MOVE_TO_X
            AnimatorType.MOVE_TO_Y.typeValue -> AnimatorType.MOVE_TO_Y
            AnimatorType.KERNING.typeValue -> AnimatorType.KERNING
            AnimatorType.CLIP.typeValue -> AnimatorType.CLIP
            AnimatorType.ROTATE.typeValue -> AnimatorType.ROTATE
            AnimatorType.ELEVATION.typeValue -> AnimatorType.ELEVATION
            AnimatorType.RADIUS.typeValue -> AnimatorType.RADIUS
            else -> AnimatorType.FADE
        }
    }

    /**
     * This is the shared 0..1 builder used by the background, kerning, scale and blink animators,
     * with the same index + 1 stagger as the others.
     */
    private fun createValueAnimator(info: AnimatorInfo, index: Int, update: (Float) -> Unit): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = info.startTime + info.delay * (index + 1)
            interpolator = info.interpolator as TimeInterpolator?
            duration = info.duration
            addUpdateListener { update(it.animatedValue as Float) }
        }
    }

    /**
     * A fresh rectangle is computed on each update. It starts as the full text box widened by 10
     * px on the right, and then one edge is moved according to direction. Only the enter stage
     * stores it in enterClipRects, keyed by the attribute index, which the draw methods then match
     * against line indices.
     */
    private fun createClipAnimator(animatorInfo: AnimatorInfo, text: TextAttr, index: Int, animatorStageType: AnimatorStageType): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = animatorInfo.startTime + animatorInfo.delay * (index + 1)
            interpolator = animatorInfo.interpolator as TimeInterpolator?
            duration = animatorInfo.duration
            addUpdateListener {
                val value = it.animatedValue as Float
                val rect = Rect(0, 0, 0, 0)
                if (animatorStageType == AnimatorStageType.ENTER) {
                    enterClipRects[index] = rect
                }
                rect.left = text.left.toInt()
                rect.top = text.top.toInt()
                rect.right = (rect.left + text.width + 10).toInt()
                rect.bottom = (rect.top + text.height).toInt()
                when (animatorInfo.direction) {
                    AnimationDirectionType.TOP_TO_BOTTOM -> {
                        // For example, a 40 px tall box at value 0.25 reveals the top 10 px. Any
                        // direction not listed keeps the full box.
                        val clipSize = (text.height * value).toInt()
                        rect.bottom = (text.top + clipSize).toInt()
                    }

                    AnimationDirectionType.BOTTOM_TO_TOP -> {
                        val clipSize = (text.height * value).toInt()
                        rect.top = (text.bottom - clipSize).toInt()
                    }

                    AnimationDirectionType.RIGHT_TO_LEFT -> {
                        val clipSize = (text.width * value).toInt()
                        rect.left = (text.right - clipSize).toInt()
                    }

                    AnimationDirectionType.LEFT_TO_RIGHT -> {
                        val clipSize = (text.width * value).toInt()
                        rect.right = (text.left + clipSize).toInt()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Letter spacing starts at the configured spacing plus the end-minus-start difference and
     * settles at the configured spacing.
     */
    private fun createKerningAnimator(animatorInfo: AnimatorInfo, textInfo: TextAttr, index: Int): ValueAnimator {
        val kerningDistance = animatorInfo.endValue - animatorInfo.startValue
        return createValueAnimator(animatorInfo, index) { value ->
            // letter spacing settles to the configured value, so the text attributes are rebuilt each frame
            textPaint.letterSpacing = mediaInfo.textLetterSpacing + kerningDistance * (1 - value)
            // Line breaks and baselines still come from the unchanged staticLayout; only widths
            // and x positions follow the new spacing. Rebuilding replaces the lists with new
            // TextAttr objects, so values that other animators wrote into the old objects are no
            // longer drawn.
            lineAttrs = buildLineAttrs()
            wordAttrs = buildWordAttrs()
            charAttrs = buildCharAttrs()
        }
    }

    /**
     * Scale is linear from startValue to endValue and pivots on the centre of the attribute's box.
     * The draw methods apply scale only from lineAttrs entries.
     */
    private fun createScaleAnimator(animatorInfo: AnimatorInfo, textInfo: TextAttr, index: Int): ValueAnimator {
        return createValueAnimator(animatorInfo, index) { value ->
            val scale = animatorInfo.startValue + (animatorInfo.endValue - animatorInfo.startValue) * value
            textInfo.scaleX = scale
            textInfo.scaleY = scale
            textInfo.scalePointX = textInfo.left + textInfo.width / 2
            textInfo.scalePointY = textInfo.top + textInfo.height / 2
        };
    }

    private fun createBlinkAnimator(animatorInfo: AnimatorInfo, textInfo: TextAttr, index: Int): ValueAnimator {
        // The configured duration is split across blinks, and the animator then plays blinks + 1
        // times. For example, 900 ms with 3 blinks gives 300 ms per play and 1200 ms in total. The
        // division is integral, so zero blinks throws ArithmeticException.
        val actualDuration = animatorInfo.duration / animatorInfo.blinks
        return createValueAnimator(animatorInfo, index) { value ->
            textInfo.fade = toAlpha(value)
        }.apply {
            duration = actualDuration
            if (animatorInfo.includeParentDelay == 1) {
                // For example, with word index 2, an inWordDelay of 50, line index 1 and an
                // inLineDelay of 200, the extra delay is 2 × 150 + 200 = 500 ms.
                startDelay += textInfo.indexOfWord * (inWordDelay + 100) + textInfo.lineIndex * inLineDelay
            }
            repeatCount = animatorInfo.blinks
        }
    }


    /**
     * Horizontal distances are fractions of the measured text width, and vertical distances are
     * fractions of the layout's line height. For example, start 0, end 1 and a text width of 80
     * give 80 px.
     */
    private fun calcTranslateDistance(animatorInfo: AnimatorInfo, charText: String): Float {

        val fontMetrics = textPaint.getFontMetricsInt(null) // 字体行距
        val spacingMultiplier = staticLayout.spacingMultiplier // 行高乘数
        val spacingAdd = staticLayout.spacingAdd // 额外行间距
        val lineHeight = (fontMetrics * spacingMultiplier + spacingAdd); // 最终行高


        return when (animatorInfo.animatorType) {
            AnimatorType.TRANSLATE.typeValue -> 0f
            AnimatorType.TRANSLATE_X.typeValue -> (animatorInfo.endValue - animatorInfo.startValue) * measureText(charText)
            AnimatorType.TRANSLATE_Y.typeValue -> (animatorInfo.endValue - animatorInfo.startValue) * lineHeight

            AnimatorType.MOVE_TO_X.typeValue -> (animatorInfo.endValue - animatorInfo.startValue) * measureText(charText)
            AnimatorType.MOVE_TO_Y.typeValue -> (animatorInfo.endValue - animatorInfo.startValue) * lineHeight
            else -> 0f
        }
    }

    /**
     * Rebuilds everything that depends on the layout. Clip rectangles are cleared first so that
     * stale line keys disappear. Attributes are rebuilt before the animators that capture them.
     * Background boxes are recomputed from the new lines.
     */
    private fun updateLayout() {

        layoutDirty = true
        enterClipRects.clear()
        refreshAttrs()
        setupAnimatorSets()
        updateBackgroundRects()

        val fontMetrics = textPaint.getFontMetricsInt(null).toFloat() // 字体行距
        val spacingMultiplier = staticLayout.spacingMultiplier // 行高乘数
        val spacingAdd = staticLayout.spacingAdd // 额外行间距
        val lineHeight = (fontMetrics * spacingMultiplier + spacingAdd); // 最终行高

        // For each enter TRANSLATE_Y description, the rest position of that list is shifted down
        // by (end + start) × lineHeight; for example, start 0, end 1 and a 60 px line move it 60
        // px. The animators read startY only when they update, so they settle at the shifted
        // position. Each loop shifts only its own list.
        for (animatorInfo in inLineAnimators) {
            if (animatorInfo.animatorType == AnimatorType.TRANSLATE_Y.typeValue) {
                val translateValue = animatorInfo.endValue + animatorInfo.startValue
                lineAttrs.forEach { attr ->
                    attr.startY += (translateValue * lineHeight).toFloat()
                }
            }
        }
        for (animatorInfo in inWordAnimators) {
            if (animatorInfo.animatorType == AnimatorType.TRANSLATE_Y.typeValue) {
                val translateValue = animatorInfo.endValue + animatorInfo.startValue
                wordAttrs.forEach { attr ->
                    attr.startY += (translateValue * lineHeight).toFloat()
                }
            }
        }
        for (animatorInfo in inAlphaAnimators) {
            if (animatorInfo.animatorType == AnimatorType.TRANSLATE_Y.typeValue) {
                val translateValue = animatorInfo.endValue + animatorInfo.startValue
                charAttrs.forEach { attr ->
                    attr.startY +=  (translateValue* lineHeight).toFloat()
                }
            }
        }
    }

    /**
     * Clip rectangles are keyed by line index and filled by enter clip animators. Their presence
     * switches both draw paths into clipped mode.
     */
    private var enterClipRects: MutableMap<Int, Rect> = mutableMapOf()

    /**
     * Draws highlight boxes first so they sit behind the text. It then rotates about originPoint
     * without a matching restore, so the rotation stays on the canvas for the text and for any
     * later drawing by the caller. Characters with zero fade are skipped, and the shared textPaint
     * alpha is overwritten for each character.
     */
    open fun drawTextContent(canvas: Canvas) {
        if (highlightRects.isNotEmpty()) {
            lineAttrs.forEachIndexed { line, lineAttr ->
                if (highlightRects.containsKey(line)) {
                    canvas.save()
                    canvas.drawRect(highlightRects[line]!!, bgPaint)
                    System.out.println("${highlightRects[line].toString()} ${bgPaint.alpha}")
                    canvas.restore()
                }
            }
        }

        if (rotation != 0f) {
            canvas.rotate(rotation, originPoint.x.toFloat(), originPoint.y.toFloat())
        }

        // As soon as any clip rectangle exists, lines without one are not drawn at all.
        if (enterClipRects.isNotEmpty()) {
            lineAttrs.forEachIndexed { index, lineAttr ->
                if (enterClipRects.containsKey(index)) {
                    canvas.save()
                    canvas.clipRect(enterClipRects[index]!!)
                    canvas.scale(lineAttr.scaleX, lineAttr.scaleY, lineAttr.scalePointX, lineAttr.scalePointY)
                    charAttrs.forEach { text ->
                        if (text.lineIndex == index) {
                            textPaint.alpha = text.fade
                            if (textPaint.alpha == 0) {
                                return@forEach
                            }
                            canvas.drawText(text.charText, 0, text.charText.length, text.x, text.y, textPaint)
                        }
                    }
                    canvas.restore()
                }
            }
        } else {
            lineAttrs.forEachIndexed { index, lineAttr ->

                canvas.save()
                canvas.scale(lineAttr.scaleX, lineAttr.scaleY, lineAttr.scalePointX, lineAttr.scalePointY)
                charAttrs.forEach { text ->
                    if (text.lineIndex == index) {
                        textPaint.alpha = text.fade
                        if (textPaint.alpha == 0) {
                            return@forEach
                        }
                        canvas.drawText(text.charText, 0, text.charText.length, text.x, text.y, textPaint)
                    }
                }
                canvas.restore()
            }
        }
    }

    /**
     * Preview mode always holds for 2 s. For example, with duration 5000, enter 800 and exit 600,
     * ONCE holds for 3600 ms and the modes other than ONCE and INFINITE hold for 4200 ms. Both are
     * floored at 0. INFINITE uses remainDuration as given.
     */
    private fun calcLoopDuration(): Long {
        if (previewMode) {
            return 2_000
        }
        return when (mediaInfo.loopMode) {
            LOOPMODE.ONCE -> {
                max(0, duration - enterDuration - exitDuration)
            }

            LOOPMODE.INFINITE -> {
                mediaInfo.remainDuration
            }

            else -> {
                max(0, duration - enterDuration)
            }
        }
    }

    /**
     * This matrix stays identity unless a caller changes it through getMatrix; renderFrame applies
     * it to each frame.
     */
    private var transformMatrix = Matrix()
    private var scale = 1f
    /**
     * Highlight boxes are keyed by line index and written by background animators. backgroundRects
     * holds the static boxes from updateBackgroundRects, which also feed the size queries.
     */
    internal var highlightRects = mutableMapOf<Int, Rect>()
    private var backgroundRects = mutableMapOf<Int, Rect>()

    private var bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal var textPaint = TextPaint()
    private var stage = AnimatorStageType.EDIT
    private var logoRect: RectF = RectF()


    open fun setDuration(duration: Long) {
        this.duration = duration
    }

    /**
     * mediaInfo is stored before configureTextPaint reads it, and the paint is configured before
     * applyMargins measures the font. No layout or animators are rebuilt here, so setStaticLayout
     * has to follow.
     */
    fun setMediaInfo(mediaInfo: MediaTextInfo) {
        this.mediaInfo = mediaInfo
        this.textPaint = configureTextPaint()
        bgPaint.color = Color.parseColor(mediaInfo.backgroundLineColor)
        applyRotation(mediaInfo)
        applyInAnimations(mediaInfo)
        applyOutAnimations(mediaInfo)
        applyMargins(mediaInfo)
    }


    /**
     * Uses the same halving and 1.2 rule as buildLineAttrs, but with the font-metric height. The
     * next layout rebuild overwrites these margins.
     */
    private fun applyMargins(mediaInfo: MediaTextInfo) {
        val textHeight = getTextHeight()
        val backgroundMarginTop = if (mediaInfo.backgroundMarginTop > 0f) mediaInfo.backgroundMarginTop / 2 else mediaInfo.backgroundMarginTop * 1.2f
        val backgroundMarginBottom = if (mediaInfo.backgroundMarginBottom > 0f) mediaInfo.backgroundMarginBottom / 2 else mediaInfo.backgroundMarginBottom * 1.2f
        marginLeft = mediaInfo.backgroundMarginLeft * textHeight
        marginRight = mediaInfo.backgroundMarginRight * textHeight
        marginBottom = backgroundMarginBottom * textHeight
        marginTop = backgroundMarginTop * textHeight
    }

    /**
     * Boxes are rebuilt only when enter background animators exist. Each one is the line's bounds
     * padded by the four margins.
     */
    private fun updateBackgroundRects() {
        if (inBackgroundAnimators.isNotEmpty()) {
            backgroundRects.clear()
            lineAttrs.forEachIndexed { index, lineAttr ->
                val rect = Rect(0, 0, 0, 0)
                backgroundRects[index] = rect
                rect.left = (lineAttr.left - marginLeft).toInt()
                rect.top = (lineAttr.top - marginTop).toInt()
                rect.right = (lineAttr.right + marginRight).toInt()
                rect.bottom = (lineAttr.bottom + marginBottom).toInt()
            }
        }
    }

    /**
     * A new paint is built for each call. A color string that fails to parse leaves the paint's
     * default color in place.
     */
    private fun drawBackgroundLines(canvas: Canvas) {
        if (inBackgroundAnimators.size > 0) {
            val paint = Paint()
            try {
                paint.color = Color.parseColor(mediaInfo.backgroundLineColor)
            } catch (e: Exception) {
                // an invalid color string leaves the default paint color
            }
            backgroundRects.values.forEachIndexed { _, rect ->
                canvas.save()
                canvas.drawRect(rect, paint)
                canvas.restore()
            }
        }
    }

    /**
     * The logo is shifted away from the text by the logo's total space minus its width; for
     * example, 60 minus 40 gives 20 px. LEFT shifts left, RIGHT shifts right, TOP shifts up, and
     * any other location shifts down. A missing or recycled bitmap draws nothing.
     */
    private fun drawLogo(canvas: Canvas) {
        logoView?.let {
            if (it.getLogoBitmap() == null) {
                return
            }
            val spaceWidth = it.getLogoTotalSpace()
            val realLogoWidth = spaceWidth - it.logoWidth
            val location = it.logoLocation
            if (it.getLogoBitmap() != null && !(it.getLogoBitmap()!!.isRecycled)) {
                canvas.save()
                if (location == LogoDirectionEnum.LEFT.location) {
                    canvas.translate(-realLogoWidth, 0f)
                } else if (location == LogoDirectionEnum.RIGHT.location) {
                    canvas.translate(realLogoWidth, 0f)
                } else if (location == LogoDirectionEnum.TOP.location) {
                    canvas.translate(0f, -realLogoWidth.toFloat())
                } else {
                    canvas.translate(0f, realLogoWidth.toFloat())
                }
                canvas.drawBitmap(it.getLogoBitmap()!!, null, logoRect, null)
                canvas.restore()
            }
        }
    }

    /**
     * The block size is the widest line by the sum of the line heights, plus any positive margins.
     * The logo is a square whose side is logoScale times the text size. For LEFT with a smallest
     * startX of 30, a 40 px logo and a 100 px block starting at 0, it spans x -10 to 30 and y 30
     * to 70. An unmatched location returns an empty rectangle.
     */
    private fun computeLogoRect(): RectF {
        val logoView = logoView ?: return RectF()
        var logoRect = RectF()
        if (logoView.getLogoBitmap() == null || logoView.getLogoBitmap()!!.isRecycled) {
            return logoRect
        }

        var maxWidth = 0f
        var maxHeight = 0f
        var baseY = 0f
        var baseX = 0f

        lineAttrs.forEach { lineAttr ->
            if (maxWidth < lineAttr.width) {
                maxWidth = lineAttr.width
            }
            maxHeight += lineAttr.height
        }

        if (marginLeft > 0) {
            maxWidth += marginLeft
        }
        if (marginRight > 0) {
            maxWidth += marginRight
        }
        if (marginTop > 0) {
            maxHeight += marginTop
        }
        if (marginBottom > 0) {
            maxHeight += marginBottom
        }

        val logoSize = logoView.logoScale * textPaint.textSize

        val location = logoView.logoLocation
        if (location == LogoDirectionEnum.LEFT.location) {
            baseX = 0f
            lineAttrs.forEachIndexed { index, lineAttr ->
                if (index == 0) {
                    baseX = lineAttr.startX
                    baseY = lineAttr.top
                } else if (baseX > lineAttr.startX) {
                    baseX = lineAttr.startX
                }
            }
            logoRect.right = baseX
            logoRect.left = baseX - logoSize
            logoRect.top = baseY + (maxHeight - logoSize) * 0.5f
            logoRect.bottom = logoRect.top + logoSize

        }

        // RIGHT anchors at the rightmost line edge and otherwise centres vertically in the same
        // way as LEFT.
        if (location == LogoDirectionEnum.RIGHT.location) {
            baseX = 0f
            lineAttrs.forEachIndexed { index, lineAttr ->
                if (index == 0) {
                    baseX = lineAttr.right
                    baseY = lineAttr.top
                } else if (baseX < lineAttr.right) {
                    baseX = lineAttr.right
                }
            }
            logoRect.left = baseX
            logoRect.right = baseX + logoSize
            logoRect.top = baseY + (maxHeight - logoSize) * 0.5f
            logoRect.bottom = logoRect.top + logoSize

        }

        // TOP centres horizontally from the leftmost startX and sits directly above the first
        // line's top.
        if (location == LogoDirectionEnum.TOP.location) {
            baseY = 0f
            baseX = 0f
            lineAttrs.forEachIndexed { index, lineAttr ->
                if (index == 0) {
                    baseX = lineAttr.startX
                    baseY = lineAttr.top
                }

                if (baseX > lineAttr.startX) {
                    baseX = lineAttr.startX
                }

            }
            logoRect.left = baseX + (maxWidth - logoSize) * 0.5f
            logoRect.right = logoRect.left + logoSize
            logoRect.top = baseY - logoSize
            logoRect.bottom = logoRect.top + logoSize
        }

        // BOTTOM centres horizontally in the same way and sits directly below the last line's
        // bottom.
        if (location == LogoDirectionEnum.BOTTOM.location) {
            baseY = 0f
            baseX = 0f
            lineAttrs.forEachIndexed { index, lineAttr ->
                if (index == 0) {
                    baseX = lineAttr.startX
                }

                if (index == lineAttrs.size - 1) {
                    baseY = lineAttr.bottom
                }

                if (baseX > lineAttr.startX) {
                    baseX = lineAttr.startX
                }

            }
            logoRect.left = baseX + (maxWidth - logoSize) * 0.5f
            logoRect.right = logoRect.left + logoSize
            logoRect.top = baseY
            logoRect.bottom = logoRect.top + logoSize
        }

        return logoRect
    }

    /**
     * Returns the widest static background box, or 0 when no enter background animators have
     * produced boxes.
     */
    fun getMaxRectWidth(): Float {
        var max = 0f
        if (backgroundRects.isNotEmpty()) {
            backgroundRects.entries.forEachIndexed { line, entry ->
                if (entry.value.width() > max) {
                    max = entry.value.width().toFloat()
                }
            }
        }
        return max
    }


    /**
     * marginBottom is added on top of boxes that already include it. For example, a box bottom of
     * 200 with a 10 px margin gives 210.
     */
    fun getMaxRectBottom(): Float {
        var max = 0f
        if (backgroundRects.isNotEmpty()) {
            backgroundRects.entries.forEachIndexed { index, entry ->
                if (entry.value.bottom.toFloat() > max) {
                    max = entry.value.bottom.toFloat()
                }
            }
        }
        return max + marginBottom
    }


    /**
     * When background boxes exist, their widest width is returned. Otherwise the widest
     * newline-separated paragraph is measured unwrapped with the current paint, and the side
     * margins are added.
     */
    fun getTextWidth(): Float {
        val texts = mediaInfo.text.split("\n")
        var max = 0f
        if (backgroundRects.isNotEmpty()) {
            backgroundRects.entries.forEachIndexed { index, entry ->
                if (entry.value.width() > max) {
                    max = entry.value.width().toFloat()
                }
            }
            return max
        }

        for (text in texts) {
            val width = textPaint.measureText(text)
            if (width > max) {
                max = width
            }
        }
        return max + marginLeft + marginRight
    }

    /**
     * Only positive top and bottom margins count, multiplied by the paragraph count; the glyph
     * height is not included. For example, a top margin of 10, a bottom margin of -5 and 3
     * paragraphs give 30.
     */
    fun getTextBlockHeight(): Float {
        val texts = mediaInfo.text.split("\n")
        var marginHeight = if (marginTop > 0f) marginTop + 0f else 0f
        if (marginBottom > 0f) {
            marginHeight += marginBottom
        }
        return marginHeight * texts.size
    }

    /**
     * Joins the layout lines with newlines. Because line text had its newlines stripped,
     * soft-wrapped lines are also separated by a newline here.
     */
    fun getFullText(): String {
        var result = ""
        lineAttrs.forEachIndexed { line, lineAttr ->
            if (line == lineAttrs.size - 1) {
                result += lineAttr.charText
            } else {
                result += lineAttr.charText + "\n"
            }
        }
        return result
    }

    /**
     * NONE draws nothing. EDIT draws the static background boxes and forces every attribute fully
     * opaque, which overwrites animator fades. Other stages draw the animated highlight boxes. The
     * clipped path is used only during ENTER, and unlike drawTextContent no rotation is applied.
     */
    open fun draw(canvas: Canvas) {
        if (stage == AnimatorStageType.NONE) {
            return
        }

        if (stage == AnimatorStageType.EDIT) {
            drawBackgroundLines(canvas)
            for (lineAttr in lineAttrs) {
                lineAttr.fade = 255
            }

            for (text in charAttrs) {
                text.fade = 255
            }

            for (word in wordAttrs) {
                word.fade = 255
            }

        } else {
            if (highlightRects.isNotEmpty()) {
                lineAttrs.forEachIndexed { line, lineAttr ->
                    if (highlightRects.containsKey(line)) {
                        canvas.save()
                        canvas.drawRect(highlightRects[line]!!, bgPaint)
                        canvas.restore()
                    }
                }
            }
        }

        drawLogo(canvas)
        if (enterClipRects.isNotEmpty() && stage == AnimatorStageType.ENTER) {
            lineAttrs.forEachIndexed { line, lineAttr ->
                if (enterClipRects.containsKey(line)) {
                    canvas.save()
                    canvas.clipRect(enterClipRects[line]!!)
                    canvas.scale(lineAttr.scaleX, lineAttr.scaleY, lineAttr.scalePointX, lineAttr.scalePointY)

                    charAttrs.forEach { text ->
                        if (text.lineIndex == line) {
                            textPaint.alpha = text.fade
                            if (textPaint.alpha == 0) {
                                return@forEach
                            }
                            canvas.drawText(text.charText, 0, text.charText.length, text.x, text.y, textPaint)
                        }
                    }

                    canvas.restore()
                }
            }
        } else {
            lineAttrs.forEachIndexed { index, lineAttr ->
                canvas.save()
                canvas.scale(lineAttr.scaleX, lineAttr.scaleY, lineAttr.scalePointX, lineAttr.scalePointY)
                charAttrs.forEach { text ->
                    if (text.lineIndex == index) {
                        textPaint.alpha = text.fade
                        if (textPaint.alpha == 0) {
                            return@forEach
                        }
                        canvas.drawText(text.charText, 0, text.charText.length, text.x, text.y, textPaint)
                    }
                }
                canvas.restore()
            }

        }
    }

    /**
     * This is the entry point that rebuilds geometry and animators, and setMediaInfo must already
     * have run. Empty text clears the background boxes before updateLayout runs.
     */
    open fun setStaticLayout(staticLayout: StaticLayout) {
        layoutDirty = false
        this.staticLayout = staticLayout
        if (this.staticLayout.text.isNullOrEmpty()) {
            backgroundRects.clear()
        }
        updateLayout()
    }

    open fun getLayoutWidth(): Float {
        return staticLayout.width.toFloat()
    }

    /**
     * INFINITE sums the three phases, and other modes use the set duration. A non-positive result
     * falls back to the sum; for example, ONCE with duration 0, enter 500 and exit 300 gives 800.
     */
    fun getTotalDuration(): Long {
        val mTime = when (mediaInfo.loopMode) {
            LOOPMODE.INFINITE -> {
                enterDuration + calcLoopDuration() + exitDuration
            }
            else -> {
                duration
            }
        }
        return if (mTime <= 0) (enterDuration + calcLoopDuration() + exitDuration) else mTime
    }

    /**
     * Only mediaInfo.textGravity affects positions, and that happens on the next layout rebuild.
     * The gravity values stored on existing lines here use Gravity.LEFT and Gravity.RIGHT, whereas
     * toGravity maps "left" to CENTER_VERTICAL.
     */
    fun setTextAlign(textAlign: String) {
        layoutDirty = false
        val gravity = when (textAlign.lowercase(Locale.US)) {
            "center" -> {
                mediaInfo.textGravity = "center"
                Gravity.CENTER
            }

            "left" -> {
                mediaInfo.textGravity = "left"
                Gravity.LEFT
            }

            else -> {
                mediaInfo.textGravity = "right"
                Gravity.RIGHT
            }
        }

        lineAttrs.forEachIndexed { _, lineAttr ->
            lineAttr.textGravity = gravity
        }
    }

    /**
     * Returns the live map, so changes made by the caller affect drawing.
     */
    fun getHighlightRects(): MutableMap<Int, Rect> {
        return highlightRects
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
    }

    fun getClipRects(): MutableMap<Int, Rect> {
        return enterClipRects
    }

    fun setTypeface(typeface: Typeface?) {
        layoutDirty = false
        this.textPaint.typeface = typeface
    }

    /**
     * Returns the live matrix that renderFrame applies.
     */
    fun getMatrix(): Matrix {
        return transformMatrix
    }

    fun getTextPaint(): TextPaint {
        return textPaint
    }

    /**
     * The stroke width is recomputed as text size times outlineWidth, without the minimums that
     * calcStrokeWidth applies. For example, size 40 and 0.01 give 0.4 here. The margins are
     * recomputed, but the attributes wait for the next layout rebuild.
     */
    fun setTextSize(textSize: Float) {
        layoutDirty = false
        textPaint.textSize = textSize
        Log.d(tag,"2 textPaint: ${textPaint.textSize}")
        val outlineWidth = textPaint.textSize
        textPaint.strokeWidth = outlineWidth * mediaInfo.outlineWidth
        applyMargins(mediaInfo)
    }


    fun setLetterSpacing(spacing: Float) {
        layoutDirty = false
        textPaint.letterSpacing = spacing
    }

    fun toPaintStyle(paintStyle: String?) = when (paintStyle) {
        PaintStyleType.OUTLINE_FILL.typeValue -> Paint.Style.FILL_AND_STROKE
        PaintStyleType.OUT_FILL.typeValue -> Paint.Style.STROKE
        else -> Paint.Style.FILL
    }


    fun getShadowRadius(): Float = 5f
    /**
     * The width is relative to the text size and is raised to at least 0.5 px for OUTLINE_FILL and
     * at least 1 px for OUT_FILL; other styles keep the raw value. For example, size 50 and 0.005
     * give 0.25, which becomes 0.5 or 1 depending on the style.
     */
    fun calcStrokeWidth(paintStyle: String?, outlineWidth: Float): Float {
        var width = toPixels(outlineWidth)
        if (paintStyle == PaintStyleType.OUTLINE_FILL.typeValue) {
            if (width < 0.5) {
                width = 0.5f
            }
        } else if (paintStyle == PaintStyleType.OUT_FILL.typeValue) {
            if (width < 1) {
                width = 1f
            }
        }
        return width
    }


    fun getTag() = tag


    /**
     * Treats value as a fraction of the current text size; for example, 0.1 at size 40 gives 4 px.
     */
    fun toPixels(value: Float) = textPaint.textSize * value


    fun setLogoView(logoView: DynamicTextView?) {
        this.logoView = logoView
    }

    fun setShader(shader: Shader) {
        textPaint.shader = shader
    }

    private val mStartDelayMap = HashMap<Int, Long>()
    /**
     * Emulates playback by setting each child's play time directly; ValueAnimator then computes
     * its value and calls the update listeners that mutate the attributes. At or before the delay,
     * the start value is used. After the end, the end of one cycle is used. For example, with
     * delay 100, duration 300 and repeatCount 2, the end is 1000 and time 550 gives 450 % 300 =
     * 150.
     */
    private fun seekAnimations(time: Long, animatorSet: AnimatorSet) {
        animatorSet.childAnimations.forEach {
            val animator = (it as ValueAnimator)
            val end = if (animator.repeatCount == 0) {
                animator.duration + animator.startDelay
            } else {
                (animator.duration * (animator.repeatCount + 1)) + animator.startDelay
            }
            if (time <= animator.startDelay) {
                animator.currentPlayTime = 0L
            } else if (time > animator.startDelay && time <= end) {
                val playTime = if (animator.repeatCount == 0) {
                    time - animator.startDelay
                } else {
                    (time - animator.startDelay) % animator.duration
                }
                animator.currentPlayTime = playTime
            } else {
                animator.currentPlayTime = animator.duration
            }
        }
    }

    /**
     * Pins each child at one full duration, which for a repeating animator is the end value of a
     * single cycle.
     */
    private fun finishAnimations(animatorSet: AnimatorSet) {
        animatorSet.childAnimations.forEach {
            val animator = (it as ValueAnimator)
            animator.currentPlayTime = animator.duration
        }
    }

    /**
     * Sets the blank lead-in used by renderFrame, and also part of the infinite wrap period.
     */
    fun setStartOffset(startOffset: Long) {
        mTartRenderingOffset = startOffset
    }


}
