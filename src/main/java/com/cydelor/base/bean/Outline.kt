/*
 * Holds an outline as distance values, graffiti entries, line entries, a line mode and a version,
 * and carries it across a Parcel. writeToParcel and createFromParcel must stay in the same field
 * order, because a Parcel holds no field names and reads purely by position.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class Outline(
        val distances: List<Float>,
        val graffitiInfos: List<GraffitiInfo>,
        val lineInfos: List<LineInfo>,
        val lineMode: Int,
        val version: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Outline> {
        override fun createFromParcel(parcel: Parcel): Outline {
            // Each list is stored as a count followed by its elements, so distances [1.5, 2.0] go
            // in as 2, 1.5, 2.0 and are read back by looping twice.
            val distancesSize = parcel.readInt()
            val distances = mutableListOf<Float>().apply {
                for (i in 0 until distancesSize) {
                    add(parcel.readFloat())
                }
            }
            val graffitiInfoSize = parcel.readInt()
            val graffitiInfos = mutableListOf<GraffitiInfo>().apply {
                for (i in 0 until graffitiInfoSize) {
                    // Nested items share this parcel, so each GraffitiInfo must read back exactly
                    // what its own writeToParcel wrote, or every later field shifts.
                    add(GraffitiInfo.createFromParcel(parcel))
                }
            }
            val lineInfoSize = parcel.readInt()
            val lineInfos = mutableListOf<LineInfo>().apply {
                for (i in 0 until lineInfoSize) {
                    add(LineInfo.createFromParcel(parcel))
                }
            }
            // Kotlin evaluates arguments left to right, so lineMode is read before version,
            // matching the order in which they are written.
            return Outline(distances, graffitiInfos, lineInfos,
                    parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<Outline?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(distances.size)
        distances.forEach {
            parcel.writeFloat(it)
        }
        parcel.writeInt(graffitiInfos.size)
        graffitiInfos.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(lineInfos.size)
        lineInfos.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(lineMode)
        parcel.writeInt(version)
    }
}
