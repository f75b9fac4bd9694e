package com.calnonex.component.base.component.text;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;

import com.calnonex.component.base.component.adsorption.AdsorptionManager;

/**
 * A dynamic text put over the video: its text settings, its box in the view (moved, scaled and
 * edited by touch), its logo, and the frames the player draws it into. A Java interface, as the
 * module's view overrides its getters as functions and its callers read them as properties.
 */
public interface IDynamicTextView {
    void setConfig(IDynamicTextConfig textConfig);

    void setAnimationFirst(boolean animationFirst);

    void setAnimationFirstConfig(ITextModifiedConfig modifiedConfig);

    IDynamicTextConfig getOriginConfig();

    void recordOriginConfig();

    IDynamicTextConfig getStaticElement();

    void setStaticElement(IDynamicTextConfig element);

    /** The text's settings and place as a new config; with addLineBreak, the lines as laid out. */
    IDynamicTextConfig exportConfig(boolean addLineBreak);

    default IDynamicTextConfig exportConfig() {
        return exportConfig(false);
    }

    void refreshText();

    void setText(String text);

    void setTextColor(String color);

    void setTexture(String texture);

    void setTextAlignment(String align);

    Layout.Alignment getAlignment(String align);

    void setTextLineSpace(float lineSpace);

    void setTextLetterSpace(float letterSpace);

    void setTextSize(float textSizeScale);

    float getTextFontSize();

    void setTextFont(String textFont);

    void setTextRotation(float rotation);

    float getTextRotation();

    void setTextWidth(int width);

    void setTextMatrix(float[] matrix);

    void setTextType(String type);

    void setViewType(String type);

    String getViewType();

    Paint.Style getTextPaintStyle(String style);

    PointF getTextRectSize();

    float getTextScaleFactor();

    void setDisplaySize(int width, int height);

    void moveToCenter();

    Rect getBorderRectOnScreen();

    void setTextVisible(boolean visible);

    void setInPreviewList(boolean inPreviewList);

    boolean isEditable();

    boolean isInEdit();

    void setInEdit(boolean inEdit);

    void setHandleTouch(boolean handleTouch);

    void enableFullScreenGesture(boolean enable);

    void enableDeleteOption(boolean enable);

    void enableEditOption(boolean enable);

    void enableScaleOption(boolean enable);

    void setBorderColor(int color);

    void setBorderWidth(int width);

    /** Resource ids of the handle icons; -1 leaves that handle without an icon. */
    void setBorderIcon(int deleteIcon, int editIcon, int rotateIcon, int scaleIcon);

    void attachAdsorptionManager(AdsorptionManager adsorptionManager);

    void setOnTextCallback(IDynamicTextCallback callback);

    void addTextCallback(IDynamicTextCallback callback);

    void removeOnTextCallback(IDynamicTextCallback callback);

    boolean hasAddedTextCallBack();

    void addSubView(View view, ViewGroup.LayoutParams params);

    Bitmap getBitmapForManualEdit(Bitmap bitmap);

    boolean isBlend();

    void setBlend(int blend);

    Bitmap getLogo();

    void setLogo(Bitmap logo);

    void setLogoLocation(String location);

    String getLogoLocation();

    void setLogoPath(String path);

    float getLogoScale();

    float getLogoWidth();

    float getLogoWidthWithNoLogo();

    String getLayerId();

    String getRootPath();

    void setTotalAnimationTime(long time);

    void setStartAnimationTime(long startTime);

    void startAnimation();

    void startAnimationImmediately();

    void stopAnimation();

    void pauseAnimation();

    void resumeAnimation();

    boolean isAnimationStarted();

    /** One output frame of the text at time (ms), or null where nothing is laid out. */
    Bitmap drawFrame(long time, int outputWidth, int outputHeight);

    /** The box as it shows on screen, or null while it has no size. */
    Bitmap drawTextBitmap();

    void releaseElement();

    void destroy();
}
