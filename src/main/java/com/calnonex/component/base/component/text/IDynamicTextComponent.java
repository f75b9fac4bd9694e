package com.calnonex.component.base.component.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.calnonex.component.base.component.static_edit.icellview.ILayer;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The dynamic text module's component: it makes the text views and their configs, lays a
 * template's text layer out in its parent and draws a view's frame for the player. The options set
 * here go into each view it makes.
 */
public interface IDynamicTextComponent {
    IFontDelegate getFontDelegate();

    void setFontDelegate(IFontDelegate fontDelegate);

    ITextureDelegate getTextureDelegate();

    void setTextureDelegate(ITextureDelegate textureDelegate);

    boolean getDefaultEffectEncrypt();

    void setDefaultEffectEncrypt(boolean encrypt);

    String getDefaultEffect();

    void setDefaultEffect(String path);

    IDynamicTextConfig newTextConfig();

    IDynamicTextView createTextView(Context context);

    IDynamicTextView restoreTextView(ViewGroup container, IDynamicTextConfig config);

    Bitmap drawFrame(IDynamicTextView textView, long timeUs, int outputWidth, int outputHeight);

    void addTextView(ViewGroup container, IDynamicTextView textView);

    void removeTextView(ViewGroup container, IDynamicTextView textView);

    void enableEditOption(boolean enable);

    void enableDeleteOption(boolean enable);

    void enableScaleOption(boolean enable);

    void enableFullScreenGesture(boolean enable);

    void setTextBorderColor(int color);

    void setTextBorderIcon(int left, int top, int right, int bottom);

    void setTextBorderWidth(int width);

    void setTextMaxWidth(int maxWidth);

    void setAnimationFirst(boolean enable);

    void setAnimationFirstConfig(ITextModifiedConfig modifiedConfig);

    IDynamicTextConfig createDyTextConfig(Context context, ILayer layer, String rootPath,
                                          float parentWidth, float parentHeight);

    void refreshTextLayerLocation(ILayer layer, IDynamicTextView dynamicTextView, float centerX,
                                  float centerY);

    /** A text resource's group.json: layer type ("text", "image", "scale") to its value. */
    Map<String, String> getGroupIdxMap(Context appContext, String groupJsonPath);

    void updateConfigIdx(Context context, IDynamicTextConfig config, Function0<Unit> block);
}
