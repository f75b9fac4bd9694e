/*
 * Holds update details for one version as read-only fields and flattens them into a Parcel for
 * passing between Android components. Ints and strings are written and read back in one fixed
 * order, which the Parcel constructor and writeToParcel must share.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class UpdateInformation(
    val adminId: Int,
    val gmtCreated: Int,
    val gmtModify: Int,
    val id: Int,
    val imgUrl: String,
    val isEnable: Int,
    val language: String,
    val text: String,
    val versionCode: Int,
    val versionName: String
) : Parcelable {
    /**
     * Each readString is asserted non-null with !!, so a parcel carrying a null in a string slot
     * throws NullPointerException; writeToParcel only writes non-null strings, so its own output
     * reads back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(adminId)
        parcel.writeInt(gmtCreated)
        parcel.writeInt(gmtModify)
        parcel.writeInt(id)
        parcel.writeString(imgUrl)
        parcel.writeInt(isEnable)
        parcel.writeString(language)
        parcel.writeString(text)
        parcel.writeInt(versionCode)
        parcel.writeString(versionName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateInformation> {
        override fun createFromParcel(parcel: Parcel): UpdateInformation {
            return UpdateInformation(parcel)
        }

        override fun newArray(size: Int): Array<UpdateInformation?> {
            return arrayOfNulls(size)
        }
    }

}
