/*
 * Carries a purchase token, order id, product id and uid as a Parcelable. writeToParcel and
 * createFromParcel use the same field order, so any new field must go into both at the same
 * position.
 */
package com.android.library.common.billinglib.data

import android.os.Parcel
import android.os.Parcelable

data class GradeUserCreditsData(
    var purchaseToken:String = "",
    var orderId:String = "",
    var productId:String = "",
    var uid:String = "",
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(purchaseToken)
        parcel.writeString(orderId)
        parcel.writeString(productId)
        parcel.writeString(uid)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GradeUserCreditsData> {
        /**
         * Any null string read from the parcel becomes empty, so no field is null after
         * unparceling.
         */
        override fun createFromParcel(parcel: Parcel): GradeUserCreditsData = GradeUserCreditsData(
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
        )

        override fun newArray(size: Int): Array<GradeUserCreditsData?> = arrayOfNulls(size)
    }
}
