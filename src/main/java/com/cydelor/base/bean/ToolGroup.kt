/*
 * Holds one tool group in mutable fields that Gson fills from the JSON keys given by
 * @SerializedName, and lets Android pass it in a Parcel. The Parcel constructor and writeToParcel
 * must keep one field order, because a Parcel stores values by position; CREATOR rebuilds
 * instances from it.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ToolGroup(
    @SerializedName("groupName")
    var groupName: String? = null,
    @SerializedName("showName")
    var showName: String? = null,
    @SerializedName("groupId")
    var groupId: Int = 0,
    @SerializedName("groupType")
    var groupType: Int = 0,
    @SerializedName("videoPreviewUrl")
    var videoPreviewUrl: String? = null,
    @SerializedName("smallImgUrl")
    var smallImgUrl: String? = null,
    @SerializedName("resourceItemList")
    var resourceItemList: MutableList<String>? = null
) : Parcelable {
    /**
     * Reads fields in writeToParcel's order; null strings and a null list come back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupName)
        parcel.writeString(showName)
        parcel.writeInt(groupId)
        parcel.writeInt(groupType)
        parcel.writeString(videoPreviewUrl)
        parcel.writeString(smallImgUrl)
        // A null list is written so that createStringArrayList returns null again.
        parcel.writeStringList(resourceItemList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ToolGroup> {
        override fun createFromParcel(parcel: Parcel): ToolGroup {
            return ToolGroup(parcel)
        }

        override fun newArray(size: Int): Array<ToolGroup?> {
            return arrayOfNulls(size)
        }
    }
}
