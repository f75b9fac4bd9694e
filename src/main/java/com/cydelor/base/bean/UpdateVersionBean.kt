/*
 * Wraps one UpdateInformation and parcels it by delegation, so its Parcel layout is exactly that
 * of UpdateInformation.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class UpdateVersionBean (
    val information: UpdateInformation
) : Parcelable {
    constructor(parcel: Parcel) : this(
        UpdateInformation.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // No marker or length precedes the fields, which is why the constructor can read them
        // straight through UpdateInformation.CREATOR.
        information.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateVersionBean> {
        override fun createFromParcel(parcel: Parcel): UpdateVersionBean {
            return UpdateVersionBean(parcel)
        }

        override fun newArray(size: Int): Array<UpdateVersionBean?> {
            return arrayOfNulls(size)
        }
    }
}
