package com.melnetor.gallery.data;

import com.cydelor.base.album.PhotoInfo;

/**
 * The blank row after the last item of the gallery grid (cell type 64), as high as the bar that
 * covers the grid's bottom; spanSize makes it fill a whole row. All box infos are equal.
 */
public class ConstraintBoxInfo extends PhotoInfo {
    public static final int TYPE = 64;

    public int spanSize = 1;

    public ConstraintBoxInfo() {
        type = TYPE;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int getSpanSize() {
        return spanSize;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConstraintBoxInfo;
    }

    @Override
    public int hashCode() {
        return TYPE;
    }
}
