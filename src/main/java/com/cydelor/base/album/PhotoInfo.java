package com.cydelor.base.album;

import android.net.Uri;

import java.io.Serializable;

/**
 * One picture or video of the device's media store, as the gallery lists it: its row id, file
 * path, content uri, name, album and the time it was added. Two infos are equal when they are the
 * same row and file.
 */
public class PhotoInfo implements Serializable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public int _id;
    public String _data;
    public transient Uri uri;
    public String mName;
    public String mimeType;
    public long date_added;
    public int bucket_id;
    public int width;
    public int height;
    public long duration;
    public int type = TYPE_IMAGE;
    public boolean isSelected;

    public String getPath() {
        return _data;
    }

    public int getType() {
        return type;
    }

    public int getSpanSize() {
        return 1;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoInfo)) return false;
        PhotoInfo other = (PhotoInfo) o;
        return _id == other._id && java.util.Objects.equals(_data, other._data);
    }

    @Override
    public int hashCode() {
        return _id * 31 + (_data == null ? 0 : _data.hashCode());
    }
}
