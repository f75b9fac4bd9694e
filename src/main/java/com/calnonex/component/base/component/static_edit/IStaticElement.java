package com.calnonex.component.base.component.static_edit;

import android.graphics.RectF;

import com.calnonex.component.base.component.static_edit.icellview.ILayer;

/**
 * One layer's element of a template: the layer, where it sits (constraints, as parts of the
 * template's view), the pictures put into it (the user's source, the target that is shown, the
 * engine's result, stroke and mask) and the user's last placement of the picture. Its root path
 * is the template's folder.
 */
public interface IStaticElement {
    String getRootPath();

    String getLayerId();

    String getType();

    ILayer getLayer();

    IStaticConstraint getConstraints();

    /** A floating layer's own picture in the template's folder. */
    String getImageName();

    /** 1 when the layer takes the user's media. */
    int getEditbale();

    int getViewWidth();

    int getViewHeight();

    String getLocalImageSrcPath();

    void setLocalImageSrcPath(String path);

    String getLocalImageTargetPath();

    void setLocalImageTargetPath(String path);

    String getEngineImgPath();

    void setEngineImgPath(String path);

    String getMyStoryBitmapPath();

    void setMyStoryBitmapPath(String path);

    String getMyStoryP2_1Path();

    void setMyStoryP2_1Path(String path);

    String getStrokeImgPath();

    void setStrokeImgPath(String path);

    String getCutoutMaskPath();

    void setCutoutMaskPath(String path);

    int getBlend();

    void setBlend(int blend);

    RectF getLastLocationConstraint();

    void setLastLocationConstraint(RectF location);

    RectF getCropArea();

    void setCropArea(RectF cropArea);

    float getPivotX();

    void setPivotX(float pivotX);

    float getPivotY();

    void setPivotY(float pivotY);

    int getLastParentWidth();

    void setLastParentWidth(int width);
}
