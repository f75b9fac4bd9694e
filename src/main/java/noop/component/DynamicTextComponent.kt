/*
 * Implements the dynamic text interface so that every member apart from the constructor properties
 * ignores its input. Factories such as newTextConfig, createTextView, restoreTextView and
 * createDyTextConfig return null, drawFrame renders no bitmap, and the view, border, width and
 * animation settings change nothing. Because this class never hands out a config or view, any
 * object passed to addTextView, removeTextView, refreshTextLayerLocation or updateConfigIdx must
 * come from elsewhere, and it is left unchanged.
 */
package noop.component

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.IDynamicTextComponent
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.IDynamicTextView
import com.calnonex.component.base.component.text.IFontDelegate
import com.calnonex.component.base.component.text.ITextModifiedConfig
import com.calnonex.component.base.component.text.ITextureDelegate

/**
 * 动态文字组件 No-Op 实现
 *
 * fontDelegate / textureDelegate 只做保存，所有业务方法都是空实现。
 */
class DynamicTextComponent(
    private var fontDelegate: IFontDelegate? = null,
    private var textureDelegate: ITextureDelegate? = null
) : IDynamicTextComponent {

    override fun getFontDelegate(): IFontDelegate? = fontDelegate

    override fun setFontDelegate(fontDelegate: IFontDelegate?) { this.fontDelegate = fontDelegate }

    override fun getTextureDelegate(): ITextureDelegate? = textureDelegate

    override fun setTextureDelegate(textureDelegate: ITextureDelegate?) { this.textureDelegate = textureDelegate }

    /**
     * The setter discards its value, so reading this after setting it to true still gives false.
     */
    override fun getDefaultEffectEncrypt(): Boolean = false

    override fun setDefaultEffectEncrypt(encrypt: Boolean) { }

    override fun newTextConfig(): IDynamicTextConfig? = null

    override fun createTextView(context: Context): IDynamicTextView? = null

    override fun restoreTextView(container: ViewGroup, config: IDynamicTextConfig): IDynamicTextView? = null

    override fun drawFrame(textView: IDynamicTextView, time: Long, outputWidth: Int, outputHeight: Int): Bitmap? = null

    override fun addTextView(container: ViewGroup, textView: IDynamicTextView) { }

    override fun removeTextView(container: ViewGroup, textView: IDynamicTextView) { }

    override fun enableEditOption(enable: Boolean) { }

    override fun enableDeleteOption(enable: Boolean) { }

    override fun enableScaleOption(enable: Boolean) { }

    override fun enableFullScreenGesture(enable: Boolean) { }

    override fun setTextBorderColor(color: Int) { }

    override fun setTextBorderIcon(resId: Int, size: Int, margin: Int, position: Int) { }

    override fun setTextBorderWidth(width: Int) { }

    override fun setTextMaxWidth(maxWidth: Int) { }

    override fun setAnimationFirst(animFirst: Boolean) { }

    override fun setAnimationFirstConfig(modifiedConfig: ITextModifiedConfig) { }

    /**
     * setDefaultEffect stores nothing, so this stays null after it is called.
     */
    override fun getDefaultEffect(): String? = null

    override fun setDefaultEffect(path: String) { }

    override fun createDyTextConfig(
        context: Context,
        layer: ILayer?,
        rootPath: String?,
        parentWidth: Float,
        parentHeight: Float
    ): IDynamicTextConfig? = null

    override fun refreshTextLayerLocation(layer: ILayer, dynamicTextView: IDynamicTextView, centerX: Float, centerY: Float) { }

    /**
     * Null rather than an empty map; groupJsonPath is not read.
     */
    override fun getGroupIdxMap(
        appContext: Context,
        groupJsonPath: String
    ): Map<String, String>? = null

    /**
     * block is never called, so work a caller chains after the index update does not run.
     */
    override fun updateConfigIdx(
        context: Context,
        config: IDynamicTextConfig,
        block: () -> Unit
    ) { }
}
