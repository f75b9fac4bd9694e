package com.calnonex.component.staticedit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.staticedit.BmpBlendUtil
import com.calnonex.component.staticedit.StaticEditIconIds
import com.calnonex.component.staticedit.StaticModelUtil
import com.calnonex.component.base.FloatUtils
import edit.EditControl
import touch.TouchListener
import util.BitmapUtil
import util.LogUtil
import util.Md5Util
import java.io.File
import java.util.ArrayList
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * A FrameLayout cell that shows one static-edit element. It holds a front image view with the
 * element's picture, an optional stroke image view drawn over it, and an empty-icon view while no
 * picture exists. addMediaElement picks a config method from the element's fields and viewType.
 * Each config method loads bitmaps on the IO dispatcher, swaps in a fresh front view on Main,
 * hands the picture to setP2Bitmap and lets changeImageSize fit it. recordLocationInfo writes the
 * current placement back into the element as normalized rectangles.
 */
class StaticModelCellView(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context!!, attrs, defStyleAttr), IStaticCellView {


    companion object {

    }

    /**
     * Decoded once by loadEmptyIconBitmap and reused for as long as BitmapUtil reports it as
     * available.
     */
    private var emptyIconBitmap: Bitmap? = null
    /**
     * When true and the element has a back image path, the front and background config methods
     * load that path instead of localImageTargetPath and clear the selection after loading.
     */
    private var isFromMyStory: Boolean = false

    private var editControl: EditControl? = null
    fun setEditControl(editControl: EditControl?) {
        this.editControl = editControl
    }

    /**
     * The cell's own ARGB_8888 picture, set by setP2Bitmap as a copy. When it is null or recycled,
     * getP2Bitmap reloads it from engineImgPath, falling back to localImageTargetPath.
     */
    private var p2Bitmap: Bitmap? = null

    private var bmpCanDel = false

    var hasFace: Boolean = false

    /**
     * Together with frontBitmapMd5, these record the last bitmap shown. setFrontBitmap treats a
     * non-zero size as "a picture was already shown", so a later bitmap with a different MD5
     * discards the saved placement and refits.
     */
    private var frontBitmapWidth = 0
    private var frontBitmapHeight = 0

    /**
     * Completion callback stored by addMediaElement. changeImageSize runs it and clears it, so it
     * fires at most once per addMediaElement. While it is set, the front and background config
     * methods skip their own changeImageSize call and leave the refit to setFrontBitmap.
     */
    var finishAddMediaBlock: (() -> Unit)? = null

    private var staticElement: IStaticElement? = null
    private var frontImageView: StaticEditImageView? = null
    private var strokeImageView: StaticEditImageView? = null
    private var emptyIconView: StaticEditBorderView? = null
    private var needDec: Boolean = false
    /**
     * Updated by the gesture listener on each single tap up, in this view's coordinates.
     */
    private var lastTouchPoint: PointF = PointF()
    /**
     * Maps bitmap pixels into the cell with ScaleToFit.START. changeImageSize rebuilds it, and
     * getImageMatrix combines it with the front view's own matrix.
     */
    private val imageMatrix = Matrix()
    override fun getFrontStaticImageView() = frontImageView

    override fun getStrokeImageView() = strokeImageView




    private var editable: Boolean = true

    /**
     * Defaults to FRONT. addMediaElement loads FRONT cells through configEditableMediaLayer and BG
     * or COPY cells through configBgImgLayer. recordLocationInfo uses the float crop math only for
     * FLOAT.
     */
    private var viewType: String? = CellTypeEnum.FRONT.getViewType()
    /**
     * Layer id and cell lists exchanged through the IStaticCellView accessors. Each TouchListener
     * this cell creates receives translationTypeLayerViews.
     */
    private var imgTypeLayerIds: MutableList<String> = ArrayList()
    private var translationTypeLayerIds: MutableList<String> = ArrayList()
    private var imgTypeLayerViews: List<IStaticCellView> = ArrayList()
    private var translationTypeLayerViews: MutableList<IStaticCellView> = ArrayList()

    /**
     * An empty string means no bitmap has been recorded since the last addMediaElement or a
     * recycled input.
     */
    private var frontBitmapMd5 = ""

    init {
        // Lets touches from different pointers go to different children at the same time.
        setMotionEventSplittingEnabled(true)
    }

    /**
     * Logs downs and records the point of each single tap up. The other callbacks keep the default
     * behaviour.
     */
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {

            Log.d("StaticModelCellView", "Cell Down")
            return super.onDown(e)
        }

        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)

        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {


            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {

            // Returning true marks the tap as handled by this detector.
            lastTouchPoint.set(e.x, e.y)
            return true
        }
    }

    private var gestureDetector: GestureDetector? = null

    private val container = FrameLayout(this.context)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?) : this(context, null)

    /**
     * Kotlin runs initializers in declaration order, so gestureListener already exists here. The
     * container becomes the first child until clearChildren removes every view.
     */
    init {
        gestureDetector = GestureDetector(this.context, gestureListener)
        addView(container)

    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // isViewFilled dereferences staticElement with !!, so it is only called once an element is
        // set.
        if (staticElement != null) isViewFilled()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A disabled cell consumes no touch, and none reach its children.
        return if (isEnabled) super.dispatchTouchEvent(ev) else false
    }

    private var needShowMask = true

    /**
     * Loads the picture for BG and COPY cells. The front view is replaced and kept invisible until
     * changeImageSize fits the picture and sets it VISIBLE.
     */
    private fun configBgImgLayer() {
        var staticP2Path: String? = staticElement!!.localImageTargetPath
        val backImgPath =
            if (staticElement!!.type == "image") staticElement!!.engineImgPath else staticElement!!.myStoryBitmapPath
        // Without localImageTargetPath nothing is set up, even when a back path exists.
        if (null == staticP2Path) {
            LogUtil.e("StaticModelCellView", "null==localImageTargetPath")
            return
        }
        if (this.isFromMyStory && !backImgPath.isNullOrEmpty()) {
            staticP2Path = backImgPath
        }

        val frameLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        frontImageView?.apply {
            removeView(this)
        }
        frontImageView = null
        frontImageView = StaticEditImageView(context).apply {
            layoutParams = frameLayoutParams
            addView(this)
        }

        frontImageView!!.visibility = INVISIBLE

        val path = staticP2Path
        CoroutineScope(Dispatchers.Main).launch {

            // Decoding runs on IO. The rest of the coroutine touches views, so it resumes on Main.
            val bitmap = async(Dispatchers.IO) { StaticModelUtil.loadBitmap(context, path) }.await()
            Logger.debug("edit_param", "changeImageSize : $layerId 9")
            setP2Bitmap(bitmap)
            // With a callback pending, the refit comes from setFrontBitmap: the MD5 it computes
            // differs from the empty record, so it calls changeImageSize, which then runs the
            // callback.
            if (finishAddMediaBlock == null) changeImageSize(width, height)
            isSelected = false

            // setP2Bitmap keeps its own copy, so the decoded bitmap is released here.
            BitmapUtil.recycle(bitmap)
        }
    }

    /**
     * Adds a new empty-icon view at index 0, filling the cell (-1 is MATCH_PARENT) beneath any
     * later children. Only an element with editbale == 1 gets a click handler; otherwise the icon
     * is not drawn and the background is transparent.
     */
    private fun configEmptyIconLayer() {
        emptyIconView?.apply {
            removeView(emptyIconView)
        }
        emptyIconView = null
        emptyIconView = StaticEditBorderView(context).apply {
            setBitmapEmptyIcon(emptyIconBitmap)
        }
        addView(
            emptyIconView!!, 0, ViewGroup.LayoutParams(
                -1, -1
            )
        )
        if (staticElement!!.editbale == 1) {
            emptyIconView!!.setOnClickListener { onEmptyIconClick() }
        } else {
            emptyIconView!!.setDrawFlag(false)
            emptyIconView!!.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    // An empty editable cell asks the edit control to add media for its layer.
    private fun onEmptyIconClick() {
        // A click asks for media only while the element has no target picture yet.
        if (editControl != null && TextUtils.isEmpty(staticElement!!.localImageTargetPath)) {
            editControl!!.onEmptyCellClick(staticElement!!.layerId)
        }
    }

    /**
     * Sets up FRONT cells. The picture and the stroke image load in parallel on IO. The picture
     * goes to setP2Bitmap, a TouchListener is attached when editing is allowed, the stroke view is
     * rebuilt above the front view, and the empty icon is hidden.
     */
    private fun configEditableMediaLayer() {
        var staticP2Path = staticElement!!.localImageTargetPath
        val staticBackPath =
            if (staticElement!!.type == "image") staticElement!!.engineImgPath else staticElement!!.myStoryBitmapPath
        if (null == staticP2Path) {
            LogUtil.e("StaticModelCellView", "null==localImageTargetPath")
            return
        }
        if (this.isFromMyStory && !staticBackPath.isNullOrEmpty()) {
            staticP2Path = staticBackPath
        }

        val frameLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        frontImageView?.apply {
            removeView(frontImageView)
        }
        frontImageView = null
        frontImageView = StaticEditImageView(context).apply {
            layoutParams = frameLayoutParams
            addView(this)
        }

        val path = staticP2Path
        CoroutineScope(Dispatchers.Main).launch {
            val inputDeferred = async(Dispatchers.IO) {
                val bitmap =
                    StaticModelUtil.loadBitmap(
                        context, path
                    )
                return@async bitmap
            }
            // The stroke loads alongside the main picture and stays null when the element has no
            // stroke path.
            val strokeDeferred = async(Dispatchers.IO) {
                val strokePath = staticElement!!.strokeImgPath
                val bitmap =
                    if (strokePath.isNullOrEmpty()) null else StaticModelUtil.loadBitmap(context, strokePath)
                return@async bitmap
            }

            // If the main picture fails to load, none of the steps below run: no touch listener,
            // no stroke view, and the empty icon stays.
            val bitmap = inputDeferred.await() ?: return@launch
            // resetView or onDelete can null the front view while the loads run, so it is
            // recreated before use.
            if (frontImageView == null) {
                frontImageView = StaticEditImageView(context).apply {
                    layoutParams = frameLayoutParams
                    addView(this)
                }
            }

            frontImageView!!.visibility = INVISIBLE

            setP2Bitmap(bitmap)
            // Touch editing needs both the element's editbale == 1 and setEditable not set to
            // false.
            if (staticElement!!.editbale == 1 && (editable)) {
                val touchListener=TouchListener().apply {
                    setEnabledFlag(false)
                    // 60 dp converted to pixels; at density 3 this gives 180 px.
                    distanceThreshold=60 * resources.displayMetrics.density
                }
                frontImageView!!.setOnTouchListener(
                       touchListener
                )
                touchListener.setTranslationViews(translationTypeLayerViews)
            }
            if (isFromMyStory) {
                isSelected = false
            }
            // The stroke is awaited only after the front view is set up, so the two loads overlap.
            val strokeBitmap = strokeDeferred.await()
            strokeImageView?.apply {
                removeView(this)
                strokeImageView = null
            }
            // Added after the front view, the stroke view draws on top of it with the same
            // MATCH_PARENT params.
            strokeImageView = StaticEditImageView(context).apply {
                addView(this, frameLayoutParams)
                setImageBitmap(strokeBitmap)
            }

            Logger.debug("edit_param", "changeImageSize : $layerId 7")
            if (finishAddMediaBlock == null) changeImageSize(width, height)
            hideEmptyIcon()
            // setP2Bitmap holds a copy, so the decoded bitmap is released once it has been handed
            // over.
            bitmap.recycle()
        }
    }

    /**
     * Sets up an editable floating image read from rootPath/imageName. It drops the stroke view,
     * rebuilds the front view while the file decodes, and always calls changeImageSize without
     * checking for a pending callback. When editable, it adds this cell to the shared translation
     * list.
     */
    private fun configFloatLayer() {
        strokeImageView?.apply {
            removeView(this)
            strokeImageView = null
        }
        val path = staticElement!!.rootPath.toString() + File.separator+staticElement!!.imageName

        CoroutineScope(Dispatchers.Main).launch {

            // The decode starts before the front view is replaced, so view setup and loading
            // overlap.
            val bitmapDeferred = async(Dispatchers.IO) { StaticModelUtil.loadBitmap(context, path) }
            val frameLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

            if (frontImageView != null) {
                removeView(frontImageView)
                frontImageView=null
            }
            frontImageView = StaticEditImageView(context).apply {
                layoutParams = frameLayoutParams
                addView(this)
            }
            val bitmap = bitmapDeferred.await()
            setP2Bitmap(bitmap)

            BitmapUtil.recycle(bitmap)

            frontImageView!!.visibility = INVISIBLE
            changeImageSize(width, height)

            val element = staticElement!!

            if (element.editbale == 1 && (editable)) {
                val touchListener=TouchListener().apply {
                    setEnabledFlag(false)
                    distanceThreshold=60 * resources.displayMetrics.density
                }
                frontImageView!!.setOnTouchListener(
                        touchListener
                )

                // Added only once, so configuring the same cell again does not duplicate it in the
                // shared list.
                if (!translationTypeLayerViews.contains(this@StaticModelCellView)) {
                    translationTypeLayerViews.add(this@StaticModelCellView)
                }
                touchListener.setTranslationViews(translationTypeLayerViews)
            }
            if (isFromMyStory) {
                isSelected = false
            }

            hideEmptyIcon()
        }
    }

    /**
     * Shows a read-only image from rootPath/imageName: visible at once and without a touch
     * listener. It is sized later, when onSizeChanged posts a relayout. A failed load leaves the
     * cell unchanged.
     */
    private fun configNotEditableImgLayer() {
        val path = staticElement!!.rootPath.toString() + File.separator+staticElement!!.imageName
        CoroutineScope(Dispatchers.Main).launch {
            val bitmap =
                async(Dispatchers.IO) { StaticModelUtil.loadBitmap(context, path) }.await()
            if (null != bitmap) {
                if (frontImageView != null) {
                    removeView(frontImageView)
                    frontImageView=null
                }
                val frameLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                frontImageView = StaticEditImageView(context).apply {
                    layoutParams = frameLayoutParams
                }

                // setFrontBitmap only needs the front view field to be non-null, so the bitmap can
                // be set before the view is added.
                setP2Bitmap(bitmap)
                addView(frontImageView)

                frontImageView!!.visibility = VISIBLE
                Logger.debug("edit_param", "changeImageSize : $layerId 8")

                hideEmptyIcon()
                bitmap.recycle()
            }
        }
    }

    private fun updateRotation() {
        // Copies the layer's rotation onto the whole cell. The !! means the layer and its rotation
        // must be set.
        this.rotation = staticElement!!.layer?.rotation!!
    }

    private fun loadEmptyIconBitmap() {
        // Decodes the resource only when there is no usable bitmap.
        if (!BitmapUtil.isAvailable(this.emptyIconBitmap)) {
            emptyIconBitmap = null
            emptyIconBitmap = BitmapFactory.decodeResource(
                this.resources,
                StaticEditIconIds.iconCloseResId
            )
        }
    }

    /**
     * Run through post by getStrokeBitmap when it is called off the main thread.
     */
    private fun postStrokeBitmap(strokeBitmap: Bitmap?) {
        setStrokeBitmap(strokeBitmap)
    }

    /**
     * Hides and frees the icon, then drops the reference so configEmptyIconLayer builds a new one
     * next time.
     */
    private fun hideEmptyIcon() {
        this.emptyIconView?.apply {
            visibility = GONE
            removeView(emptyIconView)
            this.recycleEmptyIcon()
            emptyIconView=null
        }


    }

    /**
     * Posted from onSizeChanged so the refit runs after the size change has been dispatched.
     */
    private fun postRelayout(w: Int, h: Int) {
        changeImageSize(w, h)
    }

    /**
     * The element is stored even when null, but only a non-null element rebuilds the views.
     * addMediaElement gets no callback here, so any pending finishAddMediaBlock is replaced by
     * null.
     */
    fun setStaticElementAndRefresh(staticelement: IStaticElement?) {
        this.staticElement = staticelement
        if (null == staticelement) {
            LogUtil.e("StaticModelCellView", "null==staticElement")
        } else {
            clearChildren()
            addMediaElement(staticElement!!)
        }
    }

    /**
     * Saves the placement of a FLOAT cell. The visible left of a scaled view is translation -
     * pivot * (scale - 1); for example, translationX 10, pivotX 50 and scaleX 2 give -40. cropArea
     * puts that origin in parent fractions: parent width 1000 with left constraint 0.1 gives (100
     * - 40) / 1000 = 0.06. When the layer has a floating scale ref, the cell-relative currentRectF
     * is stored instead.
     */
    private fun updateFloatCropArea() {
        val view = this.frontImageView
        if (view != null) {
            var hasScale = false
            // The loop only looks for a "floating_scale_x" or "floating_scale_y" ref type; any
            // other ref leaves hasScale unchanged.
            val refs = getLayer()!!.refs
            for (index in refs.indices) {
                val ref = getLayer()!!.refs!![index]
                if ("floating_scale_y" == ref.type) {
                    hasScale = true
                } else if ("floating_scale_x" == ref.type) {
                    hasScale = true
                }
            }
            val viewSizeWithoutLayout = getCellViewSizeWithoutLayout()
            val viewWidth = viewSizeWithoutLayout.x
            val viewHeight = viewSizeWithoutLayout.y
            val bitmapSize = getFrontImgViewSizeWithOutLayout()
            val parentSize = getParentViewSizeWithOutLayout()
            // The top-left of the scaled image in parent pixels: the constraint offset plus the
            // pivot-corrected translation.
            val floatArrayOf = floatArrayOf(
                parentSize.x.toFloat() * this.staticElement!!.constraints!!.left!!.percentage + view.translationX - view.pivotX * (view.scaleX - 1.0f),
                parentSize.y.toFloat() * this.staticElement!!.constraints!!.top!!.percentage + view.translationY - view.pivotY * (view.scaleY - 1.0f)
            )
            val actualWidth = bitmapSize.x.toFloat() * view.scaleX
            val actualHeight = bitmapSize.y.toFloat() * view.scaleY
            val cropArea = RectF()
            cropArea.left = floatArrayOf[0] * 1.0f / parentSize.x.toFloat()
            cropArea.top = floatArrayOf[1] * 1.0f / parentSize.y.toFloat()
            // The right and bottom edges extend by the cell size times the view scale, not by the
            // bitmap size.
            cropArea.right =
                (floatArrayOf[0] + viewWidth.toFloat() * view.scaleX) * 1.0f / parentSize.x.toFloat()
            cropArea.bottom =
                (floatArrayOf[1] + viewHeight.toFloat() * view.scaleY) * 1.0f / parentSize.y.toFloat()
            // The same pivot-corrected origin, measured relative to the cell instead of the
            // parent.
            val screenArrayOf = floatArrayOf(
                view.translationX - view.pivotX * (view.scaleX - 1.0f),
                view.translationY - view.pivotY * (view.scaleY - 1.0f)
            )
            val currentRectF = RectF()
            currentRectF.left = screenArrayOf[0] * 1.0f / viewWidth.toFloat()
            currentRectF.top = screenArrayOf[1] * 1.0f / viewHeight.toFloat()
            currentRectF.right = (screenArrayOf[0] + actualWidth) * 1.0f / viewWidth.toFloat()
            currentRectF.bottom = (screenArrayOf[1] + actualHeight) * 1.0f / viewHeight.toFloat()
            // location uses the raw translation without pivot correction. changeImageSize restores
            // the saved pivot along with it, so the two must be saved together.
            val location = RectF()
            location.left = view.translationX * 1.0f / viewWidth.toFloat()
            location.top = view.translationY * 1.0f / viewHeight.toFloat()
            location.right = (view.translationX + actualWidth) * 1.0f / viewWidth.toFloat()
            location.bottom = (view.translationY + actualHeight) * 1.0f / viewHeight.toFloat()
            this.staticElement!!.lastLocationConstraint = location
            this.staticElement!!.pivotX = view.pivotX
            this.staticElement!!.pivotY = view.pivotY
            this.staticElement!!.lastParentWidth = parentSize.x
            this.staticElement!!.cropArea = if (hasScale) currentRectF else cropArea
        }
    }

    /**
     * Saves the placement of non-FLOAT cells. location is the front view's box as cell fractions:
     * with cell width 200, translationX -20, view width 200 and scaleX 1.2, left is -0.1 and right
     * is (-20 + 240) / 200 = 1.1. cropArea is the cell window expressed as fractions of the image
     * as drawn.
     */
    private fun updateNormalCropArea() {
        if (this.frontImageView == null) {
            return
        }

        val sizeWithoutLayout = getCellViewSizeWithoutLayout()
        val x = sizeWithoutLayout.x
        val y2 = sizeWithoutLayout.y
        val bitmapSize = getFrontImgViewSizeWithOutLayout()

        if (this.frontImageView != null) {
            val location = RectF()
            val screenLoc = floatArrayOf(
                this.frontImageView!!.translationX,
                this.frontImageView!!.translationY
            )
            val actualWidth = bitmapSize.x.toFloat() * frontImageView!!.scaleX
            val actualHeight = bitmapSize.y.toFloat() * frontImageView!!.scaleY
            location.left = screenLoc[0] * 1.0f / x.toFloat()
            location.top = screenLoc[1] * 1.0f / y2.toFloat()
            location.right = (screenLoc[0] + actualWidth) * 1.0f / x.toFloat()
            location.bottom = (screenLoc[1] + actualHeight) * 1.0f / y2.toFloat()
            this.staticElement!!.lastLocationConstraint = location
            this.staticElement!!.pivotX = this.frontImageView!!.pivotX
            this.staticElement!!.pivotY = this.frontImageView!!.pivotY
        }
        this.staticElement!!.lastParentWidth = x


        // Starts empty and is stored only if it ends with a positive size, so a failed calculation
        // keeps the previous cropArea.
        var rectF = RectF(0f, 0f, 0f, 0f)
        frontImageView?.apply {
            val matrixFront = this.matrix
            val matrix = Matrix()
            matrix.setRectToRect(
                RectF(
                    0f,
                    0f,
                    bitmapSize.x.toFloat(),
                    bitmapSize.y.toFloat()
                ),
                RectF(0f, 0f, 1f, 1f),
                Matrix.ScaleToFit.CENTER
            )
            rectF = RectF(
                0f,
                0f,
                bitmapSize.x.toFloat(),
                bitmapSize.y.toFloat()
            )
            // The view's matrix applies its translation, scale and rotation about the pivot, which
            // gives the image's drawn box in cell coordinates.
            matrixFront.mapRect(rectF)
            val imgWidth = rectF.width()
            val imgHeight = rectF.height()
            val dLeft = -rectF.left
            val dTop = -rectF.top
            val viewRatio = y2.toFloat() / x.toFloat()
            val bitmapRatio = bitmapSize.y.toFloat() / bitmapSize.x.toFloat()
            val dRight: Float
            val dBottom: Float
            // Either branch ends with the window spanning the cell's width and height from the
            // image origin. Example: a drawn box at (-20, -10) of 240 x 240 and a 200 x 200 cell
            // give left 20/240 ≈ 0.083 and right 220/240 ≈ 0.917.
            if (viewRatio > bitmapRatio) {
                dBottom = dTop + y2.toFloat()
                dRight = dLeft + y2.toFloat() / viewRatio
            } else {
                dRight = dLeft + x.toFloat()
                dBottom = dTop + x.toFloat() * viewRatio
            }
            rectF.let {
                it.left = dLeft / imgWidth
                it.top = dTop / imgHeight
                it.right = dRight / imgWidth
                it.bottom = dBottom / imgHeight
            }
        }

        // A zero-size image divides to NaN or infinity, which fails this check.
        if (rectF.width() > 0 && rectF.height() > 0) {
            Log.d("StaticModelCellView", "set crop area: $rectF")
            staticElement!!.cropArea = rectF
        }
    }

    private fun reloadIcons() {
        loadEmptyIconBitmap()
        configEmptyIconLayer()
    }

    /**
     * Before layout, when width or height is 0, the cell size is estimated from the element's view
     * size minus the constraint margins. Example: viewWidth 1000 with left 0.1 and right 0.2 gives
     * 700. A zero viewWidth becomes 100 first; a zero height has no default.
     */
    private fun getCellViewSizeWithoutLayout(): Point {
        var cellViewWidth = this.width
        var cellViewHeight = this.height
        if (cellViewWidth == 0 || cellViewHeight == 0) {
            cellViewWidth = this.staticElement!!.viewWidth
            cellViewHeight = this.staticElement!!.viewHeight

            cellViewWidth = if (cellViewWidth == 0) 100 else cellViewWidth
            cellViewWidth = (cellViewWidth * (1.0f - this.staticElement!!.constraints!!.left!!.percentage - this.staticElement!!.constraints!!.right!!.percentage)).toInt()
            cellViewHeight = (cellViewHeight * (1.0f - this.staticElement!!.constraints!!.top!!.percentage - this.staticElement!!.constraints!!.bottom!!.percentage)).toInt()
        }
        return Point(cellViewWidth, cellViewHeight)
    }

    /**
     * A zero layout-param size is replaced by the bitmap's aspect fitted into the cell. Example:
     * cell 200 x 100 and bitmap 400 x 300 give height 150, which is too tall, so the width becomes
     * 100 * 400 / 300 = 133 in integer math and the height 100.
     */
    private fun getFrontImgViewSizeWithOutLayout(): Point {
        var imgViewWidth: Int = frontImageView!!.layoutParams.width
        var imgViewHeight: Int = frontImageView!!.layoutParams.height
        if (imgViewWidth == 0 || imgViewHeight == 0) {
            val sizeWithoutLayout = getCellViewSizeWithoutLayout()
            val cellViewWidth: Int = sizeWithoutLayout.x
            val cellViewHeight: Int = sizeWithoutLayout.y

            // getP2Bitmap may decode from disk. Without a bitmap the zero size is returned
            // unchanged.
            val bitmap = getP2Bitmap() ?: return Point(imgViewWidth, imgViewHeight)

            imgViewWidth = cellViewWidth
            imgViewHeight =
                (cellViewWidth * bitmap.height / bitmap.width + 0.5f).toInt()
            if (imgViewHeight > cellViewHeight) {
                imgViewWidth = (cellViewHeight * bitmap.width / bitmap.height + 0.5f).toInt()
                imgViewHeight = cellViewHeight
            }
        }
        return Point(imgViewWidth, imgViewHeight)
    }

    /**
     * Prefers the element's stored view size and falls back to the parent's measured size. The
     * parent must be a ViewGroup.
     */
    private fun getParentViewSizeWithOutLayout(): Point {
        var parentViewWidth: Int = this.staticElement!!.viewWidth!!
        var parentViewHeight: Int = this.staticElement!!.viewHeight!!
        if (parentViewWidth == 0 || parentViewHeight == 0) {
            val parentView: ViewGroup = this.parent as ViewGroup
            parentViewWidth = parentView.width
            parentViewHeight = parentView.height
        }
        return Point(parentViewWidth, parentViewHeight)
    }

    /**
     * Fits the front (and stroke) image into [width] x [height] and restores the last saved location.
     */
    fun changeImageSize(width: Int, height: Int, function: (() -> Unit)? = null) {
        Logger.debug("edit_param", "changeImageSize : $layerId 1")
        val frontImgV = this.frontImageView
        // Fitting needs a front view and a positive target size. Otherwise only the pending
        // completion callback runs.
        if (frontImgV != null && width > 0 && height > 0) {

            // If the front view has no layout params yet, the callback still runs so the caller is
            // not left waiting.
            if (frontImgV.layoutParams == null) {
                if (null != finishAddMediaBlock) {
                    finishAddMediaBlock!!.invoke()
                    finishAddMediaBlock = null
                    Logger.debug("edit_param", "addMedia : $layerId end")
                }
                LogUtil.d(
                    "StaticModelCellView",
                    "null == staticImageView.getImageBitmap()||null==staticImageView.getLayoutParams()"
                )
                return
            }

            CoroutineScope(Dispatchers.Main).launch {
                // getP2Bitmap may decode from disk, so it runs on IO. A null result ends the
                // coroutine without running either callback.
                val bitmap = async(Dispatchers.IO) {
                    getP2Bitmap()
                }.await() ?: return@launch

                // The front view can be cleared while the bitmap loads, so it is recreated here
                // with the cell's own layout params.
                if (frontImageView == null) {
                    frontImageView = StaticEditImageView(context).apply {
                        layoutParams = this@StaticModelCellView.layoutParams
                    }
                    addView(frontImageView)
                }
                val frontImgV = frontImageView!!
                val params = frontImgV.layoutParams

                // Fits the bitmap's aspect inside the target. Example: target 300 x 400 and bitmap
                // 600 x 400 give 300 x (300 * 400 / 600) = 300 x 200, which is within 400, so it
                // is kept.
                params.width = width
                params.height =
                    (width * bitmap.height / bitmap.width + 0.5f).toInt()
                if (params.height > height) {
                    params.height = height
                    params.width =
                        (height * bitmap.width / bitmap.height + 0.5f).toInt()
                }
                Logger.debug("edit_param", "changeImageSize : $layerId 2")
                frontImgV.layoutParams = params
                // Transforms are reset before either the saved placement or the fill placement is
                // applied, so earlier values never accumulate.
                frontImgV.translationX = 0.0f
                frontImgV.translationY = 0.0f
                frontImgV.scaleX = 1.0f
                frontImgV.scaleY = 1.0f
                strokeImageView?.apply {
                    val strokeParams = layoutParams
                    strokeParams.height = params.height
                    strokeParams.width = params.width
                    layoutParams = strokeParams
                    translationX = 0.0f
                    translationY = 0.0f
                    scaleX = 1.0f
                    scaleY = 1.0f
                }
                imageMatrix.reset()
                // START scales uniformly to fit and anchors the result top-left; a 600 x 400
                // bitmap in 300 x 400 maps at scale 0.5 to 300 x 200.
                imageMatrix.setRectToRect(
                    RectF(
                        0f,
                        0f,
                        bitmap.width.toFloat(),
                        bitmap.height.toFloat()
                    ), RectF(
                        0f, 0f,
                        width.toFloat(), height.toFloat()
                    ), Matrix.ScaleToFit.START
                )
                // The saved placement is used only after update*CropArea has recorded a positive
                // lastParentWidth; setFrontBitmap clears lastLocationConstraint when the picture
                // changes.
                if (this@StaticModelCellView.staticElement != null && this@StaticModelCellView.staticElement!!.lastLocationConstraint != null && this@StaticModelCellView.staticElement!!.lastParentWidth > 0) {
                    Logger.debug("edit_param", "changeImageSize : $layerId 3")
                    val location = this@StaticModelCellView.staticElement!!.lastLocationConstraint

                    frontImgV.pivotX = this@StaticModelCellView.staticElement!!.pivotX
                    frontImgV.pivotY = this@StaticModelCellView.staticElement!!.pivotY

                    if (strokeImageView != null) {
                        strokeImageView!!.pivotX = this@StaticModelCellView.staticElement!!.pivotX
                        strokeImageView!!.pivotY = this@StaticModelCellView.staticElement!!.pivotY
                    }

                    val actualTranslationX = location!!.left
                    val actualTranslationY = location.top
                    val actualWidth = location.right
                    val actualHeight = location.bottom

                    // Converts the saved fractions back to pixels. Example: location (-0.1, 0,
                    // 1.1, 1.0) in a 300 x 400 target with params 300 x 200 gives left -30, top 0,
                    // scaleX (330 + 30) / 300 = 1.2 and scaleY 400 / 200 = 2.
                    val left = actualTranslationX * width
                    val top = actualTranslationY * height
                    val actualWidth2 = actualWidth * width
                    val actualHeight2 = actualHeight * height

                    var scaleX = (actualWidth2 - left) / params.width
                    var scaleY = (actualHeight2 - top) / params.height
                    // 0/0, from a zero size in both the box and the params, gives NaN; NaN falls
                    // back to no scaling.
                    if (scaleX.isNaN()) {
                        scaleX = 1.0f
                    }
                    if (scaleY.isNaN()) {
                        scaleY = 1.0f
                    }
                    frontImgV.scaleX = scaleX
                    frontImgV.scaleY = scaleY
                    frontImgV.translationX = left
                    frontImgV.translationY = top

                    if (strokeImageView != null) {
                        strokeImageView!!.scaleX = scaleX
                        strokeImageView!!.scaleY = scaleY
                        strokeImageView!!.translationX = left
                        strokeImageView!!.translationY = top
                    }
                } else {
                    // Without a saved placement the image covers the target. It scales about the
                    // top-left, then shifts back by half the overflow. Example: 300 x 200 in 300 x
                    // 400 gives scale 2, a 600 x 400 image and translationX -(600 - 300) / 2 =
                    // -150.
                    Logger.debug("edit_param", "changeImageSize : $layerId 4")
                    var fillXScale = 1.0f
                    if (params.width < width) {
                        fillXScale = width * 1.0f / params.width
                    }
                    var fillYScale = 1.0f
                    if (params.height < height) {
                        fillYScale = height * 1.0f / params.height
                    }
                    frontImgV.pivotX = 0.0f
                    frontImgV.pivotY = 0.0f
                    val scale = max(fillXScale, fillYScale)
                    frontImgV.scaleX = scale
                    frontImgV.scaleY = scale
                    if (strokeImageView != null) {
                        strokeImageView!!.pivotX = 0.0f
                        strokeImageView!!.pivotY = 0.0f
                        strokeImageView!!.scaleX = scale
                        strokeImageView!!.scaleY = scale
                    }

                    val scaledX = params.width * scale
                    val scaledY = params.height * scale
                    if (scaledX > width) {
                        frontImgV.translationX = -(scaledX - width) / 2.0f
                        if (strokeImageView != null) {
                            strokeImageView!!.translationX = -(scaledX - width) / 2.0f
                        }
                    }

                    if (scaledY > height) {
                        frontImgV.translationY = -(scaledY - height) / 2.0f
                        if (strokeImageView != null) {
                            strokeImageView!!.translationY = -(scaledY - height) / 2.0f
                        }
                    }
                }


                // The views that config methods left INVISIBLE appear only now, once sized and
                // placed.
                frontImgV.visibility = VISIBLE
                this@StaticModelCellView.strokeImageView?.visibility = VISIBLE

                // Cleared before any later call, so the completion runs only once even if another
                // refit follows.
                if (finishAddMediaBlock != null) {
                    finishAddMediaBlock!!.invoke()
                    finishAddMediaBlock = null
                    Logger.debug("edit_param", "addMedia : $layerId end")
                }
                // The caller's step runs last, after the views are placed; recordLocationInfo uses
                // it to compute crop areas.
                function?.invoke()
            }
        } else if (null != finishAddMediaBlock) {
            finishAddMediaBlock!!.invoke()
            finishAddMediaBlock = null
            Logger.debug("edit_param", "addMedia : $layerId end")
        }
    }

    /**
     * Clears the bitmap record, stores the completion callback and the element, then configures
     * layers. An element with an imageName file gets a float or read-only layer. FRONT, BG and
     * COPY cells also get a picture or an empty icon from localImageTargetPath. The cell's
     * rotation is set last.
     */
    fun addMediaElement(
        staticElement: IStaticElement?,
        function: (() -> Unit)? = null
    ) {
        // With the record cleared, setFrontBitmap treats the next bitmap as new, so it refits and
        // the callback runs.
        frontBitmapMd5 = ""
        frontBitmapWidth = 0
        frontBitmapHeight = 0

        finishAddMediaBlock = function
        Logger.debug("edit_param", "addMedia : $layerId start")
        this.staticElement = staticElement

        if (staticElement == null) {
            return
        }

        // This check and the viewType check below are independent, so one element can configure
        // both a float layer and a front or background layer.
        if (staticElement.imageName != null && "" != staticElement.imageName) {
            val floatPath =
                staticElement.rootPath.toString() + File.separator+staticElement.imageName
            Logger.debug("StaticModelCellView", "")
            if (File(floatPath).exists()) {
                if (staticElement.editbale == 1) {
                    configFloatLayer()
                } else {
                    configNotEditableImgLayer()
                }
            } else {
                configEmptyIconLayer()
            }
        }

        // A FLOAT viewType matches neither branch, so only the imageName path above applies to it.
        if (viewType == CellTypeEnum.FRONT.getViewType()) {
            if (null != staticElement.localImageTargetPath) {
                if (File(staticElement.localImageTargetPath!!).exists()) {
                    configEditableMediaLayer()
                } else {
                    configEmptyIconLayer()
                }
            } else {
                configEmptyIconLayer()
            }
        } else if (viewType == CellTypeEnum.BG.getViewType() || viewType == CellTypeEnum.COPY.getViewType()) {
            if (null != staticElement.localImageTargetPath) {
                if (File(staticElement.localImageTargetPath!!).exists()) {
                    configBgImgLayer()
                } else {
                    configEmptyIconLayer()
                }
            } else {
                configEmptyIconLayer()
            }
        }

        updateRotation()
    }


    fun reset2() {
        reloadIcons()
    }


    /**
     * Does nothing when there are no children. Otherwise it frees the icon and images, then
     * removes every child, the container included. The view fields still point to the removed
     * views unless a caller clears them.
     */
    fun clearChildren() {

        val childCount = this.childCount
        if (childCount <= 0) {
            return
        }




        releaseElement()



        removeAllViews()
    }

    fun recycleBitmaps() {
        frontImageView?.recycleImageBitmap()
        strokeImageView?.recycleImageBitmap()
    }

    /**
     * When the cell is laid out, the crop areas are computed at once. Otherwise the image is first
     * fitted to the estimated cell size and the crop areas are computed in changeImageSize's
     * callback, after the coroutine has run.
     */
    fun recordLocationInfo() {

        if (this.staticElement == null) {
            return
        }

        if (this.getWidth() > 0 && this.getHeight() > 0) {
            if (this.viewType == CellTypeEnum.FLOAT.getViewType()) {
                updateFloatCropArea()
            } else {
                updateNormalCropArea()
            }
            return
        }

        LogUtil.e("StaticModelCellView", "recordLocationInfo getWidth()<=0||getHeight()<=0")

        val cellSize = getCellViewSizeWithoutLayout()
        val cellViewWidth: Int = cellSize.x
        val cellViewHeight: Int = cellSize.y

        Logger.debug("edit_param", "changeImageSize : $layerId 10")
        changeImageSize(cellViewWidth, cellViewHeight, {
            if (this.viewType == CellTypeEnum.FLOAT.getViewType()) {
                updateFloatCropArea()
            } else {
                updateNormalCropArea()
            }
        })
    }


    /**
     * Returns the cached picture while it is alive. Otherwise it decodes engineImgPath, or
     * localImageTargetPath if that is empty, on the caller's thread. That bitmap is stored without
     * a copy and pushed to the front view. With both paths empty it returns the current field.
     */
    override fun getP2Bitmap(): Bitmap? {
        if (this.p2Bitmap != null && !p2Bitmap!!.isRecycled) {
            return this.p2Bitmap
        }
        var loadPath = staticElement!!.engineImgPath
        if (null == loadPath || loadPath.isEmpty()) {
            loadPath = staticElement!!.localImageTargetPath
        }
        if (null != loadPath && loadPath.isNotEmpty()) {

            this.p2Bitmap = StaticModelUtil.loadBitmap(getContext(), loadPath)
            if (this.p2Bitmap != null && !p2Bitmap!!.isRecycled) {
                setFrontBitmap(this.p2Bitmap)
            } else {
                setFrontBitmap(null)
            }
        }
        return this.p2Bitmap
    }

    /**
     * Returns a new matrix: bitmap pixels to the fitted cell box, followed by the front view's
     * current transform.
     */
    fun getImageMatrix(): Matrix {
        val matrix = Matrix(imageMatrix)
        frontImageView?.let {
            matrix.postConcat(it.matrix)
        }
        return matrix
    }

    override fun getImgTypeLayerIds(): MutableList<String> {
        return imgTypeLayerIds
    }

    override fun getTranslationTypeLayerIds(): MutableList<String> {
        return translationTypeLayerIds
    }

    override fun getStaticElement(): IStaticElement {
        return staticElement!!
    }

    override fun setImgTypeLayerViews(imgTypeLayerViews: List<IStaticCellView>) {
        this.imgTypeLayerViews = imgTypeLayerViews
    }

    override fun setMaskImgPath(path: String) {
        this.staticElement!!.cutoutMaskPath = path
    }

    override fun setNeedShowMask(needShowMask: Boolean) {
        this.needShowMask = needShowMask
    }

    override fun isBlend(): Boolean {
        // The element blends only when its blend flag is exactly 1.
        return staticElement!!.blend == 1
    }

    override fun setBlend(blend: Int) {
        staticElement!!.blend = blend
    }

    override fun getImgTypeLayerViews(): List<IStaticCellView> {
        return imgTypeLayerViews
    }

    override fun getTranslationTypeLayerViews(): MutableList<IStaticCellView> {
        return translationTypeLayerViews
    }

    override fun setImgTypeLayerIds(imgTypeLayerIds: MutableList<String>) {
        this.imgTypeLayerIds = imgTypeLayerIds
    }

    override fun getStrokeImgPath(): String {
        return this.staticElement!!.strokeImgPath!!
    }

    override fun setStrokeImgPath(path: String) {
        staticElement!!.strokeImgPath = path
    }

    override fun getFrontBitmapPath(): String {
        return staticElement!!.localImageTargetPath!!
    }

    override fun getMaskBitmapPath(): String? {
        return staticElement!!.cutoutMaskPath
    }

    override fun getMaskImgPath(): String {
        return staticElement!!.cutoutMaskPath!!
    }

    override fun getRootPath(): String {
        return staticElement!!.rootPath!!
    }

    override fun getLayerId(): String {
        return staticElement!!.layerId!!
    }

    /**
     * Frees the icon and image content but keeps the views attached.
     */
    override fun releaseElement() {
        emptyIconView?.recycleEmptyIcon()
        this.frontImageView?.apply {
            clearImage()
        }
        strokeImageView?.clearImage()
    }


    /**
     * w1 and h1 are the new size. The refit is posted, so it runs after this layout pass.
     */
    override fun onSizeChanged(w1: Int, h1: Int, w2: Int, h2: Int) {
        super.onSizeChanged(w1, h1, w2, h2)
        Logger.debug(
            "edit_param",
            "changeImageSize : " + layerId + " 5  " + w1 + " " + h1 + "  " + w2 + " " + h2
        )
        post { postRelayout(w1, h1) }
    }

    override fun getFrontBitmap(): Bitmap {
        // Throws when no picture can be loaded.
        return getP2Bitmap()!!
    }

    /**
     * A recycled input clears the record and changes nothing else. Without a front view nothing
     * happens. Otherwise, on Main, it shows the bitmap. If a bitmap was already recorded or a
     * callback is pending, a different MD5 drops the saved placement, records the new bitmap and
     * refits. If not, the bitmap is only recorded. A null input clears the image and keeps the
     * record.
     */
    override fun setFrontBitmap(v: Bitmap?) {
        if (null != v && v!!.isRecycled) {
            frontBitmapWidth = 0
            frontBitmapHeight = 0
            frontBitmapMd5 = ""
            return
        }
        if (frontImageView == null) {
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            frontImageView?.setImageBitmap(v)

            // Example: the first bitmap after addMediaElement with a callback compares against an
            // empty MD5, so it always refits and the callback then runs.
            if ((frontBitmapWidth != 0 && frontBitmapHeight != 0) || finishAddMediaBlock != null) {

                if (null != v) {
                    val newBitmapMD5 = Md5Util.bitmapToMD5(v!!)
                    val lastBitmapMd5 = this@StaticModelCellView.frontBitmapMd5
                    Logger.debug(
                        "edit_param",
                        "lastBitmapMD5 $lastBitmapMd5,newBitmapMD5 $newBitmapMD5 : $layerId 6"
                    )
                    if (frontBitmapMd5 != newBitmapMD5) {
                        Logger.debug("edit_param", "changeImageSize : $layerId 6")
                        // A different picture must not inherit the old placement, so
                        // changeImageSize takes its cover-fill branch.
                        getStaticElement().lastLocationConstraint = null
                        frontBitmapWidth = v!!.width
                        frontBitmapHeight = v!!.height
                        frontBitmapMd5 = newBitmapMD5
                        changeImageSize(width, height)
                    }
                }


            } else {
                if (null != v) {
                    frontBitmapWidth = v!!.width
                    frontBitmapHeight = v!!.height
                    frontBitmapMd5 = Md5Util.bitmapToMD5(v!!)
                }


            }
        }

    }

    override fun isEditable(): Boolean {
        return staticElement!!.editbale == 1
    }

    fun setBmpCanDel(bmpCanDel: Boolean) {
        this.bmpCanDel = bmpCanDel
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setIsFromMyStory(isFromMyStory: Boolean) {
        this.isFromMyStory = isFromMyStory
    }

    fun setNeedDec(needDec: Boolean) {
        this.needDec = needDec
    }

    fun setStrokeImageView(strokeImageView: StaticEditImageView?) {
        this.strokeImageView = strokeImageView
    }


    /**
     * For a blending cell, returns a mutable copy of the given bitmap. Otherwise it blends mutable
     * copies of the last image-type layer's picture and this cell's picture. It returns null when
     * the list is empty or either picture is missing.
     */
    override fun getBitmapForManualEdit(p2_1Bmp: Bitmap?): Bitmap? {
        var reLightedBitmap: Bitmap? = null
        if (isBlend()) {
            if (null == p2_1Bmp) {
                return null
            }
            reLightedBitmap = p2_1Bmp!!.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            val ordederChildList = getImgTypeLayerViews()
            if (ordederChildList.isEmpty()) {
                return null
            }
            var lastBgBmp =
                ordederChildList[ordederChildList.size - 1].getP2Bitmap() ?: return null
            val frontBmp = getP2Bitmap() ?: return null

            reLightedBitmap = BmpBlendUtil.blend(
                lastBgBmp!!.copy(
                    Bitmap.Config.ARGB_8888,
                    true
                ), frontBmp!!.copy(Bitmap.Config.ARGB_8888, true)
            )
        }
        return reLightedBitmap
    }

    override fun getLayer(): ILayer {
        return staticElement!!.layer!!
    }

    override fun getStrokeBitmap(): Bitmap? {
        // Without a stroke view it returns null and loads nothing.
        val strokeImg = this.strokeImageView ?: return null

        var strokeBmp = strokeImg.imageBitmap
        if (strokeBmp != null && !strokeBmp!!.isRecycled) {
            return strokeBmp
        }
        if (staticElement!!.strokeImgPath != null && !staticElement!!.strokeImgPath!!.isEmpty()) {
            strokeBmp =
                StaticModelUtil.loadBitmap(getContext(), this.staticElement!!.strokeImgPath)
        }
        // The loaded stroke goes to the view directly on the main thread; from other threads it is
        // posted.
        if (ThreadUtils.isMainThread()) {
            setStrokeBitmap(strokeBmp)
        } else {
            post {
                postStrokeBitmap(strokeBmp)
            }
        }
        return strokeBmp
    }

    /**
     * A null bitmap hides and clears the stroke view. Otherwise, on Main, a bitmap that is not
     * recycled is shown and the view made visible. Both cases need an existing stroke view.
     */
    override fun setStrokeBitmap(strokeBitmap: Bitmap?) {
        if (strokeBitmap == null) {
            if (this.strokeImageView != null) {

                CoroutineScope(Dispatchers.Main).launch {
                    strokeImageView!!.visibility = INVISIBLE
                    strokeImageView!!.setImageBitmap(null)
                }
            }
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            if (this@StaticModelCellView.strokeImageView != null) {
                if (!strokeBitmap!!.isRecycled) {
                    strokeImageView!!.visibility = VISIBLE
                    val t = strokeImageView!!.imageBitmap
                    strokeImageView!!.setImageBitmap(strokeBitmap)

                    if (t != strokeBitmap && null != t && !t!!.isRecycled) {
                        t.isRecycled
                    }
                }
            }
        }
    }

    fun getLayerBitmap(): Bitmap? {
        return if (this.frontImageView != null) {
            getP2Bitmap()
        } else null
    }

    /**
     * Renders this cell into an ARGB_8888 image smallSize wide and smallSize /
     * FloatUtils.aspectRatio high, placed by the element's constraints. Example: 300 with aspect
     * ratio 0.75 gives 400 high; a parent 1080 wide gives a drawing scale of 300 / 1080 ≈ 0.278.
     * Returns null before layout or without a front view, element or parent width.
     */
    override fun getImageLayerBitmap(smallSize: Int): Bitmap? {
        if (getWidth() <= 0 || this.frontImageView == null || this.staticElement == null) {
            return null
        }

        // The placement is saved into the element first, so crop data matches what is drawn.
        recordLocationInfo()
        val parentView: ViewGroup = this.parent as ViewGroup
        val parentWidth: Int = parentView.width
        if (parentWidth <= 0) {
            return null
        }

        val scaleNumber = smallSize.toFloat()

        val scaledHeight = (scaleNumber / FloatUtils.aspectRatio + 0.5f).toInt()
        var scaledBmp = Bitmap.createBitmap(smallSize, scaledHeight, Bitmap.Config.ARGB_8888)
        val paint: Paint
        val canvas = Canvas(scaledBmp)


        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        StaticModelUtil.applyConstraints(
           this.staticElement, params, smallSize, scaledHeight
        )

        val rotation = this.staticElement?.layer?.rotation ?: 0.0f
        // The margins are rounded to the nearest pixel, and the far edges get an extra pixel
        // before truncation.
        var rect = Rect(
            (params.leftMargin + 0.5f).toInt(),
            (params.topMargin + 0.5f).toInt(),
            (params.leftMargin + params.width + 1.0f).toInt(),
            (params.topMargin + params.height + 1.0f).toInt()
        )

        // Only an unrotated cell can be clipped by a plain rectangle; a rotated one is masked
        // below.
        if (rotation == 0.0f) {
            canvas.clipRect(rect)
        }

        canvas.translate(params.leftMargin * 1.0f, params.topMargin * 1.0f)
        val scaleFollow = scaleNumber * 1.0f / parentWidth
        canvas.scale(scaleFollow, scaleFollow)
        if (rotation != 0.0f) {
            // The canvas is already scaled, so dividing the thumbnail size by the scale puts the
            // rotation pivot at the cell's centre in cell pixels.
            canvas.rotate(
                rotation, params.width / (2 * scaleFollow), params.height /
                        (2 * scaleFollow)
            )
        }
        draw(canvas)

        if (rotation != 0.0f) {

            // A filled rectangle of the cell's thumbnail size is drawn rotated about its centre.
            // SRC_IN then keeps the rendered cell only where that rectangle covers, and the
            // unmasked render is recycled.
            val matrix = Matrix()
            matrix.postTranslate(rect.left * 1.0f, rect.top * 1.0f)
            matrix.postRotate(
                rotation,
                (rect.left + rect.width() / 2).toFloat(),
                (rect.top + rect.height() / 2).toFloat()
            )

            val mask = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
            mask!!.eraseColor(Color.RED)
            val rotatedDestinationBitmap =
                Bitmap.createBitmap(scaledBmp!!.width, scaledBmp!!.height, Bitmap.Config.ARGB_8888)
            val rotatedCanvas = Canvas(rotatedDestinationBitmap)
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
            rotatedCanvas.drawBitmap(mask, matrix, paint)
            mask!!.recycle()

            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            rotatedCanvas.drawBitmap(scaledBmp, 0.0f, 0.0f, paint)
            scaledBmp.recycle()
            scaledBmp = rotatedDestinationBitmap
        }

        return scaledBmp
    }

    override fun isViewFilled(): Boolean {
        // A cell counts as filled once the element has a source image path.
        return !TextUtils.isEmpty(this.staticElement!!.localImageSrcPath)
    }

    override fun getUerInputBmp(): Bitmap? {
        // Decodes the source image again on every call; returns null when there is no path.
        val bmPath = staticElement!!.localImageSrcPath
        if (TextUtils.isEmpty(bmPath)) {
            return null
        }
        return StaticModelUtil.loadBitmap(
            getContext(),
            bmPath
        )
    }

    override fun getViewType(): String? {
        return this.viewType
    }

    /**
     * Stores a mutable ARGB_8888 copy, so the caller keeps ownership of the bitmap passed in. The
     * copy, or null for a missing or recycled input, goes to the front view.
     */
    override fun setP2Bitmap(bitmap: Bitmap?) {
        Logger.debug("edit_param", "cellview setP2Bitmap")
        this.p2Bitmap = if (null != bitmap && !bitmap!!.isRecycled) {
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            null
        }

        if (p2Bitmap == null || p2Bitmap!!.isRecycled) {
            setFrontBitmap(null)
        } else {
            setFrontBitmap(p2Bitmap)
        }
    }

    override fun setFrontBitmapPath(path: String) {
        staticElement!!.localImageTargetPath = path
    }

    override fun isNeedShowMask(): Boolean {
        return needShowMask
    }

    override fun setViewType(viewType: String) {
        this.viewType = viewType
    }


    fun setTranslationTypeLayerIds(translationTypeLayerIds: MutableList<String>) {
        this.translationTypeLayerIds = translationTypeLayerIds
    }

    fun setTranslationTypeLayerViews(translationTypeLayerViews: MutableList<IStaticCellView>) {
        this.translationTypeLayerViews = translationTypeLayerViews
        // The current front view's touch listener, if any, also receives the new list.
        this.frontImageView?.touchListener?.setTranslationViews(translationTypeLayerViews)
    }

    override fun getEngineImgPath(): String? {
        return this.staticElement!!.engineImgPath
    }

    override fun setEngineImgPath(path: String) {
        this.staticElement!!.engineImgPath = path
    }

    override fun getTranslationX(): Float {
        return super.getTranslationX()
    }

    override fun getScaleX(): Float {
        return super.getScaleX()
    }

    override fun getScaleY(): Float {
        return super.getScaleY()
    }

    override fun getRotationY(): Float {
        return super.getRotationY()
    }

    override fun destroy() {
        this.clearChildren()
    }

    override fun setStaticElement(staticElement: IStaticElement) {
        this.staticElement = staticElement
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
    }

    override fun addSubView(view: View, params: ViewGroup.LayoutParams) {
        super.addSubView(view, params)

    }

    /**
     * Deletes the target image file only when a source path exists and differs from the target. It
     * then removes the views, frees the picture and clears every image path and the saved
     * placement. With no target path, the refresh takes the empty-icon branches, and reloadIcons
     * reloads the icon bitmap and sets the empty icon again.
     */
    override fun onDelete() {

        val needDeleteBmp = this.staticElement!!.localImageSrcPath
        if (this.staticElement!!.localImageSrcPath != null) {
            if (needDeleteBmp != this.staticElement!!.localImageTargetPath) {
                Md5Util.deleteFile(this.staticElement!!.localImageTargetPath)
            }
        }

        this.clearChildren()
        BitmapUtil.recycle(p2Bitmap)
        this.p2Bitmap = null
        this.staticElement!!.engineImgPath = null
        this.staticElement!!.myStoryBitmapPath = null
        this.staticElement!!.myStoryP2_1Path = null
        this.staticElement!!.localImageTargetPath = null
        this.staticElement!!.localImageSrcPath = null
        this.staticElement!!.lastLocationConstraint = null
        frontImageView = null
        this.setStaticElementAndRefresh(this.staticElement)
        this.reloadIcons()
    }

    override fun displayFloatRes() {
        // Re-runs the whole layer setup for the current element, with no completion callback.
        addMediaElement(getStaticElement())

    }

    override fun recoverBitmap() {
        // Reloads the front picture from disk if it was released; the stroke is reloaded only
        // while the mask is shown.
        getP2Bitmap()
        if(isNeedShowMask()) {
            getStrokeBitmap()
        }
    }

    /**
     * Frees the cached picture and both views' bitmaps. setP2Bitmap(null) then clears the field
     * and the front view's image, so getP2Bitmap reloads on the next use.
     */
    override fun releaseBitmap() {
        if (p2Bitmap != null && !p2Bitmap!!.isRecycled) {
            BitmapUtil.recycle(p2Bitmap)
        }

        this.frontImageView?.apply {
            recycleImageBitmap()
        }

         strokeImageView?.apply {
             recycleImageBitmap()
             setImageBitmap(null)
         }

         setP2Bitmap(null)
    }

    /** Drops the cell's views and picture, so that the next element lays out afresh. */
    fun resetView() {
        clearChildren()
        BitmapUtil.recycle(p2Bitmap)
        p2Bitmap = null
        frontImageView = null
    }

    /** Shows the element (its pictures and placement) in this cell. */
    fun updateStaticElement(staticElement: IStaticElement) {
        setStaticElementAndRefresh(staticElement)
    }
}
