/*
 * Server reply with a status code, message and boolean result, read from short JSON keys by Gson
 * and parcelable in code, message, data order.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PasswordResponse(
    @SerializedName("c") override var code: Int,
    @SerializedName("m") override var message: String?,
    @SerializedName("d") var data: Boolean
) : Response(), Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(code)
    parcel.writeString(message)
    // A Parcel has no boolean write here, so the flag is stored as 1 or 0.
    parcel.writeInt(if (data) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<PasswordResponse> {
    override fun createFromParcel(parcel: Parcel): PasswordResponse {
      return PasswordResponse(
          parcel.readInt(),
          parcel.readString(),
          parcel.readInt() != 0)
    }

    override fun newArray(size: Int): Array<PasswordResponse?> {
      return arrayOfNulls(size)
    }
  }
}
