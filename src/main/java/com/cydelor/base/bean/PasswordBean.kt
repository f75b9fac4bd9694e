/*
 * Wraps a nullable pin, mapped to the JSON key "pin" by Gson, and carries it across a Parcel.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PasswordBean(
        @SerializedName("pin")
        var pin: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, and readString in createFromParcel returns that null, so a
        // missing pin survives the round trip.
        parcel.writeString(pin)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PasswordBean> {
        override fun createFromParcel(parcel: Parcel): PasswordBean {
            return PasswordBean(parcel.readString())
        }

        override fun newArray(size: Int): Array<PasswordBean?> {
            return arrayOfNulls(size)
        }
    }
}
