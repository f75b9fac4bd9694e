package com.calnonex.component.base.component.static_edit;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnonex.component.base.component.static_edit.icellview.ILayer;

import java.util.List;

/**
 * The view of one layer of the static edit view: the layer's element (its pictures' paths and
 * placement), the pictures it shows (p2 is the layer's current picture, the stroke its outline) and
 * the layers it moves and blends with.
 */
public interface IStaticCellView {
    ILayer getLayer();

    IStaticElement getStaticElement();

    void setStaticElement(IStaticElement staticElement);

    String getLayerId();

    String getRootPath();

    String getViewType();

    void setViewType(String viewType);

    boolean isEditable();

    boolean isBlend();

    void setBlend(int blend);

    boolean isViewFilled();

    ImageView getFrontStaticImageView();

    ImageView getStrokeImageView();

    Bitmap getP2Bitmap();

    void setP2Bitmap(Bitmap bitmap);

    Bitmap getFrontBitmap();

    void setFrontBitmap(Bitmap bitmap);

    String getFrontBitmapPath();

    void setFrontBitmapPath(String path);

    String getEngineImgPath();

    void setEngineImgPath(String path);

    Bitmap getStrokeBitmap();

    void setStrokeBitmap(Bitmap bitmap);

    String getStrokeImgPath();

    void setStrokeImgPath(String path);

    String getMaskImgPath();

    String getMaskBitmapPath();

    void setMaskImgPath(String path);

    boolean isNeedShowMask();

    void setNeedShowMask(boolean needShowMask);

    /** The user's picture as picked, before any effect. */
    Bitmap getUerInputBmp();

    Bitmap getBitmapForManualEdit(Bitmap bitmap);

    /** The layer drawn into a picture smallSize wide, placed as in the template. */
    Bitmap getImageLayerBitmap(int smallSize);

    List<String> getImgTypeLayerIds();

    void setImgTypeLayerIds(List<String> ids);

    List<IStaticCellView> getImgTypeLayerViews();

    void setImgTypeLayerViews(List<IStaticCellView> views);

    List<String> getTranslationTypeLayerIds();

    List<IStaticCellView> getTranslationTypeLayerViews();

    float getTranslationX();

    float getScaleX();

    float getScaleY();

    float getRotationY();

    void setSelected(boolean selected);

    default void addSubView(View view, ViewGroup.LayoutParams params) {
    }

    void onDelete();

    void displayFloatRes();

    void recoverBitmap();

    void releaseBitmap();

    void releaseElement();

    void destroy();
}
