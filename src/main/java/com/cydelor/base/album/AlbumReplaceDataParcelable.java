/*
 * Carries a gallery replace request between activities as a Parcelable. The element's index,
 * orientation, duration and category are fixed once the request is built. Only path and thumbPath
 * can change after that, through their setters. The Parcel constructor and writeToParcel read and
 * write the fields in one fixed order, so a field added or moved in one of them must be changed
 * the same way in the other.
 */
package com.cydelor.base.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replace request as it travels to the gallery and back: which element (index) of which
 * template is replaced, and, on the way back, the path of the picked and prepared media.
 */
public class AlbumReplaceDataParcelable implements Parcelable {
    private final int index;
    private final boolean isPortraitTemplate;
    private final int duration;
    private String path;
    private String thumbPath;
    /**
     * Boxed so that a missing category stays null. It is written with writeValue, which stores a
     * type tag, instead of writeInt.
     */
    private final Integer category;

    public AlbumReplaceDataParcelable(int index, boolean isPortraitTemplate, int duration, String path,
                                      String thumbPath, Integer category) {
        this.index = index;
        this.isPortraitTemplate = isPortraitTemplate;
        this.duration = duration;
        this.path = path;
        this.thumbPath = thumbPath;
        this.category = category;
    }

    protected AlbumReplaceDataParcelable(Parcel in) {
        index = in.readInt();
        // The boolean travels as an int: 1 means true and any other value means false.
        isPortraitTemplate = in.readInt() == 1;
        duration = in.readInt();
        path = in.readString();
        thumbPath = in.readString();
        // readValue gives back the Integer, or the null, that writeValue stored.
        category = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public int getIndex() {
        return index;
    }

    public boolean isPortraitTemplate() {
        return isPortraitTemplate;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Integer getCategory() {
        return category;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(isPortraitTemplate ? 1 : 0);
        dest.writeInt(duration);
        // path and thumbPath may be null, and writeString and readString carry a null through
        // unchanged.
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeValue(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumReplaceDataParcelable> CREATOR = new Creator<AlbumReplaceDataParcelable>() {
        @Override
        public AlbumReplaceDataParcelable createFromParcel(Parcel in) {
            return new AlbumReplaceDataParcelable(in);
        }

        @Override
        public AlbumReplaceDataParcelable[] newArray(int size) {
            return new AlbumReplaceDataParcelable[size];
        }
    };
}
