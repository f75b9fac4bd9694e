/*
 * Describes how one outline line is drawn (dotted spacing and width, gradient colours, graffiti
 * path, colour, type and width) and flattens it to a Parcel. Outline.writeToParcel writes each
 * LineInfo inline, so this write order is also part of the Outline parcel layout.
 */
package com.calnonex.component.stroke

import android.os.Parcel
import android.os.Parcelable

data class LineInfo(
    val dottedDistance: Float,
    val dottedWidth: Float,
    val gradient: Boolean,
    val gradientColos: List<String>,
    val graffitPath: String,
    val isGraffic: Boolean,
    val lineColor: String,
    val lineType: Int,
    val lineWidth: Float
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(dottedDistance)
        parcel.writeFloat(dottedWidth)
        // Booleans are stored as ints, 1 for true and 0 for false, and createFromParcel treats any
        // non-zero int as true.
        parcel.writeInt(if (gradient) 1 else 0)
        parcel.writeStringList(gradientColos)
        parcel.writeString(graffitPath)
        parcel.writeInt(if (isGraffic) 1 else 0)
        parcel.writeString(lineColor)
        parcel.writeInt(lineType)
        parcel.writeFloat(lineWidth)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LineInfo> {
        override fun createFromParcel(parcel: Parcel): LineInfo {
            // Fields are read back in exactly the order writeToParcel wrote them; a null list or
            // string in the parcel throws through the !! instead of building a partial LineInfo.
            return LineInfo(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<LineInfo?> {
            return arrayOfNulls(size)
        }
    }
}
