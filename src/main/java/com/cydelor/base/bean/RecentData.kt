/*
 * Holds a nullable, ordered set of ids under the JSON key "c" and carries it across a Parcel.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RecentData(@SerializedName("c") var resids: LinkedHashSet<Int>?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 or 1 flag separates null from an empty set: null writes only 0, while an
        // empty set writes 1 then 0.
        if (resids == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(resids!!.size)
            // For the set {5, 3} the parcel gets 1, 2, 5, 3.
            resids?.forEach {
                parcel.writeInt(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecentData> {
        override fun createFromParcel(parcel: Parcel): RecentData {
            val hasResids = parcel.readInt()
            if (hasResids == 0) {
                return RecentData(null)
            }
            val resSize = parcel.readInt()
            // LinkedHashSet keeps the written order, and since the data came from a set, no
            // duplicates collapse while reading.
            val resids = LinkedHashSet<Int>(resSize)
            for (i in 0 until resSize) {
                resids.add(parcel.readInt())
            }
            return RecentData(resids)
        }

        override fun newArray(size: Int): Array<RecentData?> {
            return arrayOfNulls(size)
        }
    }
}
