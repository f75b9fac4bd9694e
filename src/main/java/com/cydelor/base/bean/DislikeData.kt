/*
 * Parcelable ordered set of resource ids under JSON key b, protected by @Keep. The parcel holds a
 * presence flag, a size and then each id, and the reader consumes them in that order.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class DislikeData(
    @SerializedName("b")
    var resids: LinkedHashSet<Int>?,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Flag 0 stands for null. An empty set writes 1 and then size 0, and it is restored as an
        // empty set.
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
        val CREATOR: Parcelable.Creator<DislikeData> = object :
            Parcelable.Creator<DislikeData> {
            override fun createFromParcel(parcel: Parcel): DislikeData {
                var data: LinkedHashSet<Int>? = null
                if (parcel.readInt() == 0) {
                    return DislikeData(null)
                } else {
                    val len = parcel.readInt()
                    data = LinkedHashSet()
                    // Reading exactly len ints keeps the parcel position aligned for whatever
                    // follows. The LinkedHashSet restores the ids in the order they were written.
                    for (i in 0 until len) {
                        data.add(parcel.readInt())
                    }
                }
                return DislikeData(data)
            }

            override fun newArray(size: Int): Array<DislikeData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
