/*
 * Reads a group.json layer list, or a built-in single-text-layer default, to find which group
 * index holds the text and which holds an image logo, and uses those indices to fill text configs.
 * createDyTextConfig turns an ILayer into a TextElement, measuring the placeholder with a
 * StaticLayout to place it by fractional constraints. refreshTextLayerLocation later recentres an
 * already measured view and writes the new constraints back to both the layer and the view's
 * element. The option setters only store fields, and createTextView copies them onto each new
 * view, so they must be set before views are created. Views are attached by addTextView, rendered
 * per frame by drawFrame, and destroyed before removal.
 */
package com.calnonex.text.component.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import com.calnonex.component.base.component.StaticConstraint
import com.calnonex.component.base.component.StaticConstraintDetail
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.IDynamicTextComponent
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.IDynamicTextView
import com.calnonex.component.base.component.text.IFontDelegate
import com.calnonex.component.base.component.text.ITextModifiedConfig
import com.calnonex.component.base.component.text.ITextureDelegate
import com.calnonex.component.base.component.text.LogoDirectionEnum
import com.calnonex.text.component.model.DyTextGroup
import com.calnonex.text.component.model.TextElement
import com.calnonex.text.component.model.TextModifiedConfig
import util.FileUtil
import util.FontUtil
import json.FaceDrivenCallback
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

//********************************************************************************
//** 描述: 动态文本组件，负责创建、恢复和布局动态文本视图
//********************************************************************************
class DynamicTextComponent(
    fontDelegate: IFontDelegate? = null,
    textureDelegate: ITextureDelegate? = null
) : IDynamicTextComponent {

    /**
     * Built-in group description used when no group.json exists; it names a single text layer at
     * index 1 and no image layer, so lookups for "image" and "scale" fall back to the callers'
     * defaults.
     */
    private val defaultGroupJson: String = """
        {
            "version": "1.0",
            "direct": "h",
            "loop": "2",
            "layers": [
                {
                    "idx": 1,
                    "type": "text",
                    "path": "data.json"
                }
            ]
        }
    """.trimIndent()
    /**
     * Maps each layer type in the group file to its index as a string, plus "scale" taken from an
     * image layer. When several layers share a type, the last one's values win, and a null parse
     * result yields an empty map.
     */
    override fun getGroupIdxMap(appContext: Context, groupJsonPath: String):Map<String, String> {
        val groupJson: String = if (File(groupJsonPath).exists()) {
            FileUtil.readFile(appContext.applicationContext, groupJsonPath, true)
        } else {
            defaultGroupJson
        }
        val dyTextGroup = FaceDrivenCallback.json.fromJson(groupJson, DyTextGroup::class.java)
        val map:MutableMap<String,String> = mutableMapOf()
        dyTextGroup?.layers?.forEach {
            map[it.type] = it.idx.toString()
            if (it.type == "image"){
                map["scale"] = it.scale.toString()
            }
        }
        return map
    }

    /**
     * The view receives the component's current option fields only here, so a setter called later
     * does not reach views already created.
     */
    override fun createTextView(context: Context): IDynamicTextView? {
        return DynamicTextView(context).apply {
            this.setAnimationFirst(animationFirst)
            this.setAnimationFirstConfig(animationFirstConfig)
            applyOptions(this)
        }
    }

    override fun restoreTextView(
        container: ViewGroup,
        config: IDynamicTextConfig,
    ): IDynamicTextView? {
        val textView = createTextView(container.context)?.apply {
            setOnTextCallback(DynamicTextComponentCallback(config, container, this, this))
            // Zero parent sizes are filled from the container before setConfig, so the view lays
            // out against the container's bounds; if the container has not been measured yet, its
            // size is still 0 and the config keeps 0.
            if (config.parentWidth == 0) {
                config.parentWidth = container.width
            }
            if (config.parentHeight == 0) {
                config.parentHeight = container.height
            }
            setConfig(config)
        }
        return textView
    }
    /**
     * The lookup runs in GlobalScope, which without a dispatcher uses Dispatchers.Default, so
     * block runs off the main thread after the config fields are written and must switch threads
     * itself for UI work. The launched job is not kept, so it cannot be cancelled here.
     */
    override fun updateConfigIdx(context:Context, config: IDynamicTextConfig, block: () -> Unit) {
        val applicationContext = context.applicationContext
        val path = config.resPath + "/group.json"
        GlobalScope.launch {
            val groupJob = async {
                getGroupIdxMap(applicationContext, path)
            }
            val groupIdxMap = groupJob.await()
            // When the group file lacks a type, the defaults are text "1", image "" and scale 1.5;
            // createDyTextConfig uses "2" for a missing image index instead.
            config.textGroupIndex = groupIdxMap["text"] ?: "1"
            config.logoGroupIndex = groupIdxMap["image"] ?: ""
            config.logoScale = groupIdxMap["scale"]?.toFloat()?:1.5f
            block()
        }
    }

    override fun addTextView(container: ViewGroup, textView: IDynamicTextView) {
        // addView throws if the view already has a parent, so a view that is already attached is
        // left where it is.
        if ((textView as View).parent != null) return
        container.addView(textView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The view is destroyed first, while it is still a child of the container, and is then
     * detached.
     */
    override fun removeTextView(container: ViewGroup, textView: IDynamicTextView) {
        textView.destroy()
        container.removeView(textView as View)
    }

    /**
     * Rendering is delegated entirely to the view, with the same time and output size.
     */
    override fun drawFrame(
        textView: IDynamicTextView,
        timeUs: Long,
        outputWidth: Int,
        outputHeight: Int
    ): Bitmap? {
        return textView.drawFrame(timeUs, outputWidth, outputHeight)
    }


    /**
     * Builds a TextElement for one layer, and a null layer throws NullPointerException at the
     * first line. Without text_info, only timing, paths and parent size are set. With text_info,
     * style, logo and measured width follow, and a position matrix and constraints are computed
     * only when the layer has constraints.
     */
    override fun createDyTextConfig(
        context: Context,
        layer: ILayer?,
        rootPath: String?,
        parentWidth: Float,
        parentHeight: Float
    ): IDynamicTextConfig {
        val defPath = "$rootPath/${layer!!.path}/data.json"
        val startTime = layer.start
        // data.json becomes the effect only if it exists on disk; otherwise effectPath and
        // effectName keep TextElement's defaults.
        val hasBaseElement = File(defPath).exists()
        return TextElement().apply {
            if (hasBaseElement) {
                effectPath = defPath
                effectName = defPath
            }
            this.startTime = startTime
            duration = layer.duration
            layerId = layer.id
            type = "dyText"
            resPath = "$rootPath/${layer.path}"
            path = layer.path
            this@apply.parentWidth = parentWidth.toInt()
            this@apply.parentHeight = parentHeight.toInt()
            val textInfo = layer.text_info
            if (textInfo != null) {
                val path = "$rootPath/${layer.path}/group.json"
                val idxMap = getGroupIdxMap(context, path)
                logoGroupIndex = idxMap["image"] ?:"2"
                textGroupIndex = idxMap["text"] ?: "1"
                logoScale = idxMap["scale"]?.toFloat()?:1.5f
                text = textInfo.place_holder
                textFont = textInfo.font_name
                textSize = textInfo.font_size
                // A null or empty alignment falls back to "center".
                textAlignment = textInfo.text_alignment.takeUnless { it.isNullOrEmpty() } ?: "center"
                // The colour falls back to black and gains a leading "#" when it lacks one, so
                // "FF0000" becomes "#FF0000".
                textColor =
                    (if (!textInfo.text_color.isNullOrEmpty()) textInfo.text_color!! else "#000000")
                    .let { if (!it.startsWith("#")) "#$it" else it }
                // Line spacing is used below as StaticLayout's multiplier, where 0 would give
                // lines no height, so 0 is replaced by 1.
                textLineSpacing = textInfo.line_spacing.takeIf { it != 0f } ?: 1f
                textRotation = textInfo.angle
                logoPath = rootPath + "/" + textInfo.logo_path
                logoLocation = textInfo.logo_location
                logoScale = textInfo.logo_scale
                val textPaint = TextPaint().apply {
                    // widthRatio divides parentWidth by the screen width and this line multiplies
                    // it back, so font_size acts as a fraction of parentWidth: 0.05 at parentWidth
                    // 1080 gives about 54 px. When parentWidth is 0 or negative, the ratio is 1
                    // and the size becomes a fraction of the screen width.
                    textSize =
                        textInfo.font_size * widthRatio(parentWidth.toInt()) * Resources.getSystem().displayMetrics.widthPixels
                    typeface = FontUtil.getTypeface(context.applicationContext, textInfo.font_name)
                }
                textLetterSpacing = textInfo.text_spacing
                // Letter spacing is set on the paint before measureText and StaticLayout run,
                // because both measure with it.
                textPaint.letterSpacing = textInfo.text_spacing
                // Constrained layers, or a max width of 0, use the single-line width of the
                // placeholder, so the text lays out on one line; otherwise it wraps at
                // textMaxWidth.
                val dyWidth: Int = if (!layer.isConstraintsIsEmpty || textMaxWidth == 0) {
                    textPaint.measureText(textInfo.place_holder).toInt()
                } else {
                    textMaxWidth
                }
                // With spacingMult set to the line spacing, spacingAdd 0 and includepad false, the
                // height is the line count times the scaled line height, without font padding.
                val staticLayout = StaticLayout(
                    textInfo.place_holder, textPaint, dyWidth,
                    Layout.Alignment.ALIGN_NORMAL, textLineSpacing, 0f, false
                )
                val textWidth = staticLayout.width
                val textHeight = staticLayout.height
                this@apply.textWidth = textWidth
                // Constraints are [top, left, bottom, right] fractions of the parent, each
                // measured from its own edge; -1 on a side means that side is placed from the
                // opposite side by the measured text size.
                if (!layer.isConstraintsIsEmpty){
                    val rectF = RectF()
                    val top = layer.constraints[0]
                    val left = layer.constraints[1]
                    val bottom = layer.constraints[2]
                    val right = layer.constraints[3]
                    rectF.left = left * parentWidth
                    rectF.right = parentWidth * (1 - right)
                    rectF.top = top * parentHeight
                    rectF.bottom = (1 - bottom) * parentHeight
                    // Example: parentWidth 1000, left 0.1, right -1 and textWidth 300 give left
                    // 100, and right becomes 100 + 300 = 400 instead of 2000.
                    if (left == -1f) {
                        rectF.left = rectF.right - textWidth
                    }
                    if (right == -1f) {
                        rectF.right = rectF.left + textWidth
                    }
                    if (top == -1f) {
                        rectF.top = rectF.bottom - textHeight
                    }
                    if (bottom == -1f) {
                        rectF.bottom = rectF.top + textHeight
                    }
                    // Whatever vertical band the constraints give, the box is recentred on it with
                    // the measured text height, so top and bottom only choose the centre line.
                    val center = (rectF.centerY())
                    rectF.top = center - textHeight / 2f
                    rectF.bottom = center + textHeight / 2f
                    // The stored width is the box width plus 2 dp rounded, for example 6 px extra
                    // at density 3 (2 × 3 + 0.5 truncated).
                    this.textWidth = rectF.width().toInt() + dpToPx(2f).toInt()
                    this@apply.parentWidth = parentWidth.toInt()
                    this@apply.parentHeight = parentHeight.toInt()
                    // Only a translation is stored; Matrix.getValues writes a row-major 3x3, so x
                    // lands at index 2 and y at index 5.
                    val matrix = Matrix().apply {
                        setTranslate(rectF.left, rectF.top)
                    }
                    val matrixValues = FloatArray(9)
                    matrix.getValues(matrixValues)
                    this@apply.textMatrixValue = matrixValues
                    // The view-side constraints copy the layer's four fractions, each with 0 as
                    // its first value.
                    this.constraints = StaticConstraint().apply {
                        this.top = StaticConstraintDetail(0f, layer.constraints[0])
                        this.left = StaticConstraintDetail(0f, layer.constraints[1])
                        this.bottom = StaticConstraintDetail(0f, layer.constraints[2])
                        this.right = StaticConstraintDetail(0f, layer.constraints[3])
                    }
                }
            }
        }
    }

    /**
     * Recentres a view's text inside the parent after it has been measured. It does nothing when
     * the view has no static element or reports a zero-by-zero size. Otherwise it overwrites the
     * layer's four constraints in place and replaces the element's matrix, width, parent size and
     * constraints.
     */
    override fun refreshTextLayerLocation(
        layer: ILayer,
        dynamicTextView: IDynamicTextView,
        pWidth: Float,
        pHeight: Float
    ) {
        val dyWidthRectF: PointF = dynamicTextView.getTextRectSize()
        val element = dynamicTextView.getStaticElement() ?: return
        if (dyWidthRectF.x == 0f && dyWidthRectF.y == 0f) return
        val wOffset = dyWidthRectF.x.toInt()
        val hOffset = dyWidthRectF.y.toInt()
        // computeConstraints returns equal top and bottom and equal left and right, so the text
        // and logo box is centred in the parent.
        val constraints = computeConstraints(
            wOffset, hOffset,dynamicTextView.logoWidth,dynamicTextView.logoLocation, pWidth, pHeight
        )
        layer.constraints[0] = constraints[0]
        layer.constraints[1] = constraints[1]
        layer.constraints[2] = constraints[2]
        layer.constraints[3] = constraints[3]
        val rectF = RectF().apply {
            val top = constraints[0]
            val left = constraints[1]
            val bottom = constraints[2]
            val right = constraints[3]
            this.left = left * pWidth
            this.right = pWidth * (1 - right)
            this.top = top * pHeight
            this.bottom = (1 - bottom) * pHeight
            // These -1 branches mirror createDyTextConfig; here they apply only if
            // computeConstraints yields -1, which happens when a scaled size is exactly 3, since
            // (1 - 3) × 0.5 = -1.
            if (left == -1f) {
                this.left = this.right - wOffset
            }
            if (right == -1f) {
                this.right = this.left + wOffset
            }
            if (top == -1f) {
                this.top = this.bottom - hOffset
            }
            if (bottom == -1f) {
                this.bottom = this.top + hOffset
            }
        }
        val matrix = Matrix().apply {
            // When the box is shorter than the text height, y moves up by half the shortfall so
            // the text stays centred: top 100, bottom 140 and hOffset 60 give y 90, and the text
            // spans 90 to 150.
            if (rectF.bottom - hOffset < rectF.top) {
                setTranslate(rectF.left, rectF.top + (rectF.bottom - hOffset - rectF.top) / 2)
            } else {
                setTranslate(rectF.left, rectF.top)
            }
        }
        val textMatrix = FloatArray(9)
        matrix.getValues(textMatrix)
        element.textMatrixValue = textMatrix
        val rect = rectF
        val layerConstraint = layer.constraints
        val staticConstraint = StaticConstraint().apply {
            // The width covers text plus logo when the logo is left or right: pWidth 1000, text
            // 200 and logo 100 give constraints of 0.35 and a width of 300.
            element.textWidth = rect.width().toInt()
            element.parentWidth = pWidth.toInt()
            element.parentHeight = pHeight.toInt()
            this.top = StaticConstraintDetail(0f, layerConstraint[0])
            this.left = StaticConstraintDetail(0f, layerConstraint[1])
            this.bottom = StaticConstraintDetail(0f, layerConstraint[2])
            this.right = StaticConstraintDetail(0f, layerConstraint[3])
        }
        element.constraints = staticConstraint
    }

    /**
     * 按文本与logo尺寸计算居中约束，返回 [top, left, bottom, right] 比例
     */
    private fun computeConstraints(
        wContainerScaleSize: Int,
        hContainerScaleSize: Int,
        logoWidth: Float,
        logoLocation: String,
        rootWidth: Float,
        rootHeight: Float,
    ): FloatArray {
        // The logo adds to the width when it is placed left or right, and to the height for any
        // other location. A box larger than the root gives negative offsets, which put its edges
        // outside the root.
        val textWidthScale: Float
        val textHeightScale: Float
        if (logoLocation == LogoDirectionEnum.LEFT.location || logoLocation == LogoDirectionEnum.RIGHT.location){
            textWidthScale =  (wContainerScaleSize + logoWidth) * 1.0f / rootWidth
            textHeightScale = hContainerScaleSize * 1.0f / rootHeight
        }else{
            textWidthScale =  (wContainerScaleSize * 1.0f) / rootWidth
            textHeightScale = (hContainerScaleSize + logoWidth) * 1.0f / rootHeight
        }
        val widthOffset = (1 - textWidthScale) * 0.5f
        val heightOffset = (1 - textHeightScale) * 0.5f
        // Returns [top, left, bottom, right], each measured from its own edge. For example, text
        // 200 px wide in a 1000 px root with the logo above or below gives widthScale 0.2, left 0.4
        // and a last value of 0.4.
        return floatArrayOf(heightOffset, widthOffset, heightOffset, widthOffset)
    }


    /**
     * 宽度相对屏幕宽度的比例，非正数时取1
     */
    private fun widthRatio(width: Int): Float {
        // The screen width comes from system resources rather than from a view, so the ratio is
        // relative to the whole display.
        val widthRatio =
            (1.0f * width / Resources.getSystem().displayMetrics.widthPixels) - 0.0f
        return if (widthRatio <= 0) {
            1.0f
        } else {
            widthRatio
        }
    }

    /**
     * 像素转换
     */
    private fun dpToPx(dipValue: Float): Float {
        // The added 0.5 makes a later toInt round to the nearest value instead of truncating: 2 dp
        // at density 2.75 is 5.5 + 0.5 = 6.
        val scale = Resources.getSystem().displayMetrics.density
        return dipValue * scale + 0.5f
    }

    /**
     * Returns a blank TextElement with no paths or group indices set.
     */
    override fun newTextConfig(): IDynamicTextConfig {
        return TextElement()
    }

    /**
     * This and the setters below only store a field. Border, gesture and option values reach a
     * view only through applyOptions in createTextView; the others are read back through the
     * getters or when configs are built.
     */
    override fun setFontDelegate(fontDelegate: IFontDelegate?) {
        this.fontDelegate = fontDelegate
    }

    override fun setTextureDelegate(textureDelegate: ITextureDelegate?) {
        this.textureDelegate = textureDelegate
    }

    override fun setTextBorderColor(color: Int) {
        borderColor = color
    }

    override fun setTextBorderWidth(width: Int) {
        borderWidth = width
    }

    /**
     * A side left at -1 counts as unset; applyOptions decides whether the icons are passed on.
     */
    override fun setTextBorderIcon(left: Int, top: Int, right: Int, bottom: Int) {
        borderIconLeft = left
        borderIconTop = top
        borderIconRight = right
        borderIconBottom = bottom
    }

    override fun enableFullScreenGesture(enable: Boolean) {
        fullScreenGesture = enable
    }

    override fun setAnimationFirst(enable: Boolean) {
        animationFirst = enable
    }

    override fun enableDeleteOption(enable: Boolean) {
        deleteOption = enable
    }

    override fun enableEditOption(enable: Boolean) {
        editOption = enable
    }

    override fun enableScaleOption(enable: Boolean) {
        scaleOption = enable
    }

    override fun setTextMaxWidth(maxWidth: Int) {
        textMaxWidth = maxWidth
    }

    override fun setDefaultEffect(path: String) {
        defaultEffect = path
    }

    override fun setDefaultEffectEncrypt(encrypt: Boolean) {
        defaultEffectEncrypt = encrypt
    }

    override fun getFontDelegate(): IFontDelegate? {
        return fontDelegate
    }

    override fun getTextureDelegate(): ITextureDelegate? {
        return textureDelegate
    }

    override fun setAnimationFirstConfig(modifiedConfig: ITextModifiedConfig) {
        animationFirstConfig = modifiedConfig
    }

    override fun getDefaultEffectEncrypt(): Boolean {
        return defaultEffectEncrypt
    }

    override fun getDefaultEffect(): String? {
        return defaultEffect
    }



    /**
     * Border colour and width are passed only when they are not -1. If any icon side is set, all
     * four sides go to the view, and the unset ones go as -1. Gesture and option flags are always
     * passed, so they replace whatever the view had.
     */
    private fun applyOptions(textView: IDynamicTextView) {
        borderColor.takeIf { it != -1 }?.let {
            textView.setBorderColor(it)
        }
        borderWidth.takeIf { it != -1 }?.let {
            textView.setBorderWidth(it)
        }
        if (isSet(borderIconLeft) ||
            isSet(borderIconTop) ||
            isSet(borderIconRight) ||
            isSet(borderIconBottom)
        ) {
            textView.setBorderIcon(
                borderIconLeft,
                borderIconTop,
                borderIconRight,
                borderIconBottom
            )
        }
        textView.enableFullScreenGesture(fullScreenGesture)
        textView.enableDeleteOption(deleteOption)
        textView.enableEditOption(editOption)
        textView.enableScaleOption(scaleOption)
    }

    private fun isSet(value: Int) = value != -1

    private var textMaxWidth: Int = 0
    private var animationFirst: Boolean = false
    private var defaultEffect: String? = null
    private var defaultEffectEncrypt: Boolean = true
    private var fontDelegate: IFontDelegate? = fontDelegate
    private var textureDelegate: ITextureDelegate? = textureDelegate
    private var animationFirstConfig: ITextModifiedConfig = TextModifiedConfig()
    /**
     * -1 marks the border and icon values as unset, so applyOptions leaves the view's own values
     * in place.
     */
    private var borderColor = -1
    private var borderWidth = -1
    private var borderIconLeft = -1
    private var borderIconTop = -1
    private var borderIconRight = -1
    private var borderIconBottom = -1
    private var fullScreenGesture = false
    /**
     * Delete, edit and scale options start enabled, and defaultEffectEncrypt starts as true.
     */
    private var deleteOption = true
    private var editOption = true
    private var scaleOption = true
}
