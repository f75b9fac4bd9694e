/*
 * Holds a token and a model number that can be sent by Java serialization or by Parcel, and
 * isValid reports whether both are usable.
 */
package com.android.library.common.billinglib.data

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class IapGradeStrategy(
    var token: String? = "",
    var model: Int = 1,
) : Serializable, Parcelable {
    /**
     * Computed once, on first read, and true only for a non-empty token with a model above zero.
     * Transient keeps the delegate out of serialization.
     */
    @delegate:Transient
    val isValid: Boolean by lazy {
        !token.isNullOrEmpty() && model > 0
    }

    override fun toString(): String {
        return  "{" +
                 "token:" + token +","+
                 "model:" + model
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeInt(model)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IapGradeStrategy> {
        /**
         * Reads the token and then the model, matching writeToParcel, and a null token stays null.
         */
        override fun createFromParcel(parcel: Parcel): IapGradeStrategy = IapGradeStrategy(parcel.readString(), parcel.readInt())

        override fun newArray(size: Int): Array<IapGradeStrategy?> = arrayOfNulls(size)
    }
}
