/*
 * Carries one graffiti entry's distance, height, image path and width so it can be passed through
 * an Android Parcel. writeToParcel and createFromParcel must keep the same field order, because
 * Parcel values are read back by position.
 */
package com.calnonex.component.stroke

import android.os.Parcel
import android.os.Parcelable

data class GraffitiInfo(
    val graffitDistance: Float,
    val graffitHeight: Float,
    val graffitPath: String,
    val graffitWidth: Float
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(graffitDistance)
        parcel.writeFloat(graffitHeight)
        parcel.writeString(graffitPath)
        parcel.writeFloat(graffitWidth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GraffitiInfo> {

        override fun createFromParcel(parcel: Parcel): GraffitiInfo {
            // The three floats and the string are read in the order they were written; a null path
            // string makes the !! throw a NullPointerException.
            return GraffitiInfo(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<GraffitiInfo?> {
            return arrayOfNulls(size)
        }
    }
}
