/*
 * Parcelable state made of an Int-to-String selection map and a selected index, which CREATOR
 * rebuilds through the private Parcel constructor.
 */
package com.lanbetec

import android.os.Parcel
import android.os.Parcelable

class GallerySelectViewSavedState() : Parcelable {

    private var selectedItems = hashMapOf<Int, String>()
    private var selectedIndex = 0

    private constructor(parcel: Parcel) : this() {
        // Reads must follow writeToParcel's order, map first and then the index, and readMap fills
        // the empty map that the primary constructor creates.
        parcel.readMap(selectedItems, GallerySelectViewSavedState::class.java.classLoader)
        selectedIndex = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeMap(selectedItems)
        parcel.writeInt(selectedIndex)
    }

    /**
     * Named CREATOR so Android finds it as the static Parcelable factory.
     */
    companion object CREATOR : Parcelable.Creator<GallerySelectViewSavedState> {
        override fun createFromParcel(parcel: Parcel): GallerySelectViewSavedState {
            return GallerySelectViewSavedState(parcel)
        }

        override fun newArray(size: Int): Array<GallerySelectViewSavedState?> {
            return arrayOfNulls(size)
        }
    }
}
