/*
 * Wraps the list of already shown banner IDs so it can be written as JSON by Gson under the key
 * localBannerIDs and passed through a Parcel. Equality, hash code and text form all follow the
 * wrapped list.
 */
package com.cydelor.base.view.banner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BannerID(
    @SerializedName("localBannerIDs") private var localBannerIDs: List<Int>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<BannerID> {
        override fun createFromParcel(parcel: Parcel): BannerID {
            // The Parcel layout is a count followed by that many ints, matching writeToParcel;
            // changing either side breaks the other.
            val count = parcel.readInt() // Number of ids that follow
            val bicycles = ArrayList<Int>(count)
            repeat(count) {
                bicycles.add(parcel.readInt())
            }
            return BannerID(bicycles)
        }

        override fun newArray(size: Int): Array<BannerID?> {
            return arrayOfNulls(size)
        }
    }

    fun getLocalBannerIDs(): List<Int> {
        return localBannerIDs
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(localBannerIDs.size)
        for (bicycle in localBannerIDs) { out.writeInt(bicycle) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerID) return false

        if (localBannerIDs != other.localBannerIDs) return false

        return true
    }

    override fun hashCode(): Int {
        return localBannerIDs.hashCode()
    }

    override fun toString(): String {
        return "BannerID(localBannerIDs=$localBannerIDs)"
    }
}
