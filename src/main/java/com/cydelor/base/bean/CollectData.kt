/*
 * Parcelable set of resource ids under JSON key a, protected by @Keep. The set keeps insertion
 * order and drops duplicates. The parcel holds a presence flag, then a size, then each id.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CollectData(
    @SerializedName("a")
    var resids: LinkedHashSet<Int>?,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Flag 0 means null. An empty set still writes flag 1 and size 0, so it comes back empty,
        // not null.
        if (resids == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(resids!!.size)
            resids!!.forEach {
                out.writeInt(it)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollectData> = object :
            Parcelable.Creator<CollectData> {
            override fun createFromParcel(parcel: Parcel): CollectData {
                var data: LinkedHashSet<Int>? = null
                if (parcel.readInt() == 0) {
                    return CollectData(null)
                } else {
                    val len = parcel.readInt()
                    data = LinkedHashSet()
                    // Ids are re-added in the order they were written, so a set 5, 3, 9 is
                    // restored as 5, 3, 9.
                    for (i in 0 until len) {
                        data.add(parcel.readInt())
                    }
                }
                return CollectData(data)
            }

            override fun newArray(size: Int): Array<CollectData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
