package com.android.library.common.billinglib.data

import android.os.Parcel
import android.os.Parcelable

/**
 * 积分类
 */
data class Credits(
    var currentCredits: Int,
    var free: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currentCredits)
        parcel.writeInt(if (free) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Credits> {
        override fun createFromParcel(parcel: Parcel): Credits = Credits(parcel.readInt(), parcel.readInt() != 0)

        override fun newArray(size: Int): Array<Credits?> = arrayOfNulls(size)
    }
}
