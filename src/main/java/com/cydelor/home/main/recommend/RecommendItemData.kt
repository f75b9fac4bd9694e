/*
 * Holds one recommendation entry (numeric id, text, colour string and an optional template) that
 * Gson fills from JSON and that can travel through a Parcel, with writeToParcel and CREATOR using
 * the same field order.
 */
package com.cydelor.home.main.recommend

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cydelor.base.bean.TemplateItem

data class RecommendItemData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("text") val text: String? = null,
    @SerializedName("color") val color: String? = null,
    var template: TemplateItem? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(text)
        out.writeString(color)
        out.writeParcelable(template, flags)
    }

    companion object CREATOR : Parcelable.Creator<RecommendItemData> {
        override fun createFromParcel(parcel: Parcel): RecommendItemData {
            return RecommendItemData(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(RecommendItemData::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<RecommendItemData?> {
            return arrayOfNulls(size)
        }
    }
}
