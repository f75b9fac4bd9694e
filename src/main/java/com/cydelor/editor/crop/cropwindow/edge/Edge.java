package com.cydelor.editor.crop.cropwindow.edge;

/**
 * The four edges of the crop window, in view pixels of the crop view. The crop view draws its
 * frame from them; the crop pages read them and set them to place a stored crop.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }
}
