/*
 * Wraps one Layer together with the template's folder and view size, all fixed at construction.
 * The getters for id, type, image name, editable flag and constraints read the Layer on every
 * call. The other fields are mutable edit state: paths, blend, crop and location rectangles,
 * pivots and last parent width. They start as null or zero and change only through their setters.
 * Nothing here is synchronized, so all reads and writes of that state should stay on one thread.
 */
package com.calnonex.component.staticedit.bean;

import android.graphics.RectF;

import com.calnonex.component.base.component.static_edit.IStaticConstraint;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;

/**
 * The element of one compose.json layer, made by the static edit component: the layer and the
 * template's folder and view size, and what the cell view puts into it while the user edits.
 */
public class LayerElement implements IStaticElement {
    /**
     * The layer is held by reference, so getLayer and getConstraints always reflect that same
     * object.
     */
    private final Layer layer;
    private final String rootPath;
    private final int viewWidth;
    private final int viewHeight;
    /**
     * The path fields stay null until their setter runs, so callers must handle a null path for a
     * layer the user has not edited.
     */
    private String localImageSrcPath;
    private String localImageTargetPath;
    private String engineImgPath;
    private String myStoryBitmapPath;
    private String myStoryP2_1Path;
    private String strokeImgPath;
    private String cutoutMaskPath;
    /**
     * Blend, pivotX, pivotY and lastParentWidth default to 0 until set.
     */
    private int blend;
    /**
     * Both rectangles are stored and returned as the same RectF instances, so changing a returned
     * rectangle changes this element's state too.
     */
    private RectF lastLocationConstraint;
    private RectF cropArea;
    private float pivotX;
    private float pivotY;
    private int lastParentWidth;

    public LayerElement(Layer layer, String rootPath, int viewWidth, int viewHeight) {
        this.layer = layer;
        this.rootPath = rootPath;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    public String getRootPath() {
        return rootPath;
    }

    @Override
    public String getLayerId() {
        return layer.getId();
    }

    @Override
    public String getType() {
        return layer.getType();
    }

    @Override
    public ILayer getLayer() {
        return layer;
    }

    @Override
    public IStaticConstraint getConstraints() {
        // Builds a fresh constraint on every call, mapping the layer's array as top=c[0],
        // left=c[1], bottom=c[2], right=c[3], each with constant 0. An array whose size is not
        // exactly four gives all sides 0.
        return layer.staticConstraint();
    }

    @Override
    public String getImageName() {
        return layer.getImageName();
    }

    @Override
    public int getEditbale() {
        // Turns the layer's boolean into 1 or 0. StaticModelRootView compares this with 1 to pick
        // the front cell kind when the layer has no viewType, and the bg kind otherwise.
        return layer.getEditable() ? 1 : 0;
    }

    @Override
    public int getViewWidth() {
        // Returns the size given at construction, not a measured view size.
        return viewWidth;
    }

    @Override
    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public String getLocalImageSrcPath() {
        return localImageSrcPath;
    }

    @Override
    public void setLocalImageSrcPath(String localImageSrcPath) {
        this.localImageSrcPath = localImageSrcPath;
    }

    @Override
    public String getLocalImageTargetPath() {
        return localImageTargetPath;
    }

    @Override
    public void setLocalImageTargetPath(String localImageTargetPath) {
        this.localImageTargetPath = localImageTargetPath;
    }

    @Override
    public String getEngineImgPath() {
        return engineImgPath;
    }

    @Override
    public void setEngineImgPath(String engineImgPath) {
        this.engineImgPath = engineImgPath;
    }

    @Override
    public String getMyStoryBitmapPath() {
        return myStoryBitmapPath;
    }

    @Override
    public void setMyStoryBitmapPath(String myStoryBitmapPath) {
        this.myStoryBitmapPath = myStoryBitmapPath;
    }

    @Override
    public String getMyStoryP2_1Path() {
        return myStoryP2_1Path;
    }

    @Override
    public void setMyStoryP2_1Path(String myStoryP2_1Path) {
        this.myStoryP2_1Path = myStoryP2_1Path;
    }

    @Override
    public String getStrokeImgPath() {
        return strokeImgPath;
    }

    @Override
    public void setStrokeImgPath(String strokeImgPath) {
        this.strokeImgPath = strokeImgPath;
    }

    @Override
    public String getCutoutMaskPath() {
        return cutoutMaskPath;
    }

    @Override
    public void setCutoutMaskPath(String cutoutMaskPath) {
        this.cutoutMaskPath = cutoutMaskPath;
    }

    @Override
    public int getBlend() {
        return blend;
    }

    @Override
    public void setBlend(int blend) {
        this.blend = blend;
    }

    @Override
    public RectF getLastLocationConstraint() {
        return lastLocationConstraint;
    }

    @Override
    public void setLastLocationConstraint(RectF lastLocationConstraint) {
        this.lastLocationConstraint = lastLocationConstraint;
    }

    @Override
    public RectF getCropArea() {
        return cropArea;
    }

    @Override
    public void setCropArea(RectF cropArea) {
        // The crop area is kept as given, with no check that it is non-null or lies inside the
        // view.
        this.cropArea = cropArea;
    }

    @Override
    public float getPivotX() {
        return pivotX;
    }

    @Override
    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    @Override
    public float getPivotY() {
        return pivotY;
    }

    @Override
    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    @Override
    public int getLastParentWidth() {
        return lastParentWidth;
    }

    @Override
    public void setLastParentWidth(int lastParentWidth) {
        // Stored exactly as passed, so 0 means either never set or a zero width.
        this.lastParentWidth = lastParentWidth;
    }
}
