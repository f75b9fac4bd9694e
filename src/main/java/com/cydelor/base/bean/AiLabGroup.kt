/*
 * Mutable model of one AI lab group read from JSON. Every field has a default, so missing keys
 * fall back to null, 0 or false. It travels between Android components as a Parcelable whose write
 * and read sequences must stay aligned field for field.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AiLabGroup(
    @SerializedName("groupName")
    var groupName: String?=null,
    @SerializedName("showName")
    var showName: String?=null,
    @SerializedName("groupId")
    var groupId: Int=0,
    @SerializedName("groupType")
    var groupType: Int=0,
    @SerializedName("videoPreviewUrl")
    var videoPreviewUrl: String?=null,
    @SerializedName("smallImgUrl")
    var smallImgUrl: String?=null,
    @SerializedName("shopImgUrl")
    var shopImgUrl: String?=null,
    @SerializedName("typeNew")
    var typeNew: Boolean = false,
    @SerializedName("typeHot")
    var typeHot: Boolean = false,
    @SerializedName("typeFree")
    var typeFree: Boolean = false

) : Parcelable {

    /**
     * The order here is the wire format. Adding, removing or reordering a field means changing
     * createFromParcel the same way, or every later value is read into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupName)
        parcel.writeString(showName)
        parcel.writeInt(groupId)
        parcel.writeInt(groupType)
        parcel.writeString(videoPreviewUrl)
        parcel.writeString(smallImgUrl)
        parcel.writeString(shopImgUrl)
        // Parcel has no boolean writer here, so each flag is stored as an int, 1 for true and 0
        // for false.
        parcel.writeInt(if (typeNew) 1 else 0)
        parcel.writeInt(if (typeHot) 1 else 0)
        parcel.writeInt(if (typeFree) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AiLabGroup> {
        /**
         * Reads ints and strings in exactly the writeToParcel order. Any nonzero flag int becomes
         * true.
         */
        override fun createFromParcel(parcel: Parcel): AiLabGroup {
            return AiLabGroup(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        /**
         * Gives the platform an array of nulls of the requested size to fill.
         */
        override fun newArray(size: Int): Array<AiLabGroup?> {
            return arrayOfNulls(size)
        }
    }

}
