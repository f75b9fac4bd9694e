/*
 * Groups an outline's distances, graffiti entries and line entries with a line mode and a version
 * number, and parcels them by hand. Each list is written as a count followed by its elements.
 * GraffitiInfo and LineInfo entries write themselves inline, with no type marker, so reading must
 * call their CREATORs in the same sequence. Nothing in the parcel marks where one entry ends, so
 * any change to a nested write order shifts every later value.
 */
package com.calnonex.component.stroke

import android.os.Parcel
import android.os.Parcelable

data class Outline(
    val distances: List<Float>,
    val graffitiInfos: List<GraffitiInfo>,
    val lineInfos: List<LineInfo>,
    val lineMode: Int,
    val version: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list is written as its size followed by its elements
        parcel.writeInt(distances.size)
        for (distance in distances) {
            parcel.writeFloat(distance)
        }
        parcel.writeInt(graffitiInfos.size)
        for (info in graffitiInfos) {
            info.writeToParcel(parcel, flags)
        }
        parcel.writeInt(lineInfos.size)
        for (info in lineInfos) {
            info.writeToParcel(parcel, flags)
        }
        parcel.writeInt(lineMode)
        parcel.writeInt(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Outline> {

        /**
         * Reads in write order, using each count to know how many elements follow. For example, a
         * parcel starting 2, 1.5, 3.0, 0 gives two distances, then an empty graffiti list, and the
         * next int is taken as the line count.
         */
        override fun createFromParcel(parcel: Parcel): Outline {
            val distanceCount = parcel.readInt()
            val distances = ArrayList<Float>(distanceCount)
            repeat(distanceCount) {
                distances.add(parcel.readFloat())
            }
            val graffitiCount = parcel.readInt()
            val graffitiInfos = ArrayList<GraffitiInfo>(graffitiCount)
            repeat(graffitiCount) {
                graffitiInfos.add(GraffitiInfo.CREATOR.createFromParcel(parcel))
            }
            val lineCount = parcel.readInt()
            val lineInfos = ArrayList<LineInfo>(lineCount)
            repeat(lineCount) {
                lineInfos.add(LineInfo.CREATOR.createFromParcel(parcel))
            }
            val lineMode = parcel.readInt()
            val version = parcel.readInt()
            return Outline(distances, graffitiInfos, lineInfos, lineMode, version)
        }

        override fun newArray(size: Int): Array<Outline?> {
            return arrayOfNulls(size)
        }
    }
}
