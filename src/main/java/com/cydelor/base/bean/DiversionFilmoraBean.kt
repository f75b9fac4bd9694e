package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The diversion switches from the remote config, kept whole in the preferences.
 */
class DiversionFilmoraBean() : Parcelable {

    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DiversionFilmoraBean> {
        override fun createFromParcel(parcel: Parcel) = DiversionFilmoraBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<DiversionFilmoraBean>(size)
    }
}
