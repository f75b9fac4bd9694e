/*
 * Parcelable category entry with a nullable name and an integer detail type that defaults to 0,
 * read from JSON keys name and detailType.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryDetailItem(
    @SerializedName("name")
    var name: String?,

    @SerializedName("detailType")
    var detailType: Int = 0
) : Parcelable, java.io.Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeInt(detailType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryDetailItem> = object :
            Parcelable.Creator<CategoryDetailItem> {
            override fun createFromParcel(parcel: Parcel): CategoryDetailItem {
                // Reads name before detailType, the same order writeToParcel writes them;
                // reversing the order on either side would misread the parcel.
                return CategoryDetailItem(parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<CategoryDetailItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
