package com.cydelor.mediabridgelib.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A filter of the renderer: its resource [path] (the key a layer's filterPath and the intensities
 * are stored under) and its English name ("Origin" is the no-filter entry).
 */
class Filter(var path: String?, var englishName: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(englishName)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is Filter && other.path == path && other.englishName == englishName

    override fun hashCode(): Int = (path to englishName).hashCode()

    override fun toString(): String = "Filter($englishName, $path)"

    companion object CREATOR : Parcelable.Creator<Filter> {
        override fun createFromParcel(source: Parcel): Filter = Filter(source.readString(), source.readString())

        override fun newArray(size: Int): Array<Filter?> = arrayOfNulls(size)
    }
}
