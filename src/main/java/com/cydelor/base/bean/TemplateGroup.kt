package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** A group of templates as the content server lists it. */
class TemplateGroup : Serializable, Parcelable {
    var id: Int = 0
    var groupName: String? = null
    /** JSON map of languages, e.g. {"en":"Hot"}. */
    var showName: String? = null
    var groupType: Int = 0
    var createTime: Int = 0
    var smallImgUrl: String? = null
    /** A promotion group's image zip (the promotion page downloads it). */
    var shopImgUrl: String? = null
    /** A banner group's image for the banner dialog; groups without one are not shown there. */
    var detailImgUrl: String? = null
    var resourceList: MutableList<TemplateItem>? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TemplateGroup> {
        override fun createFromParcel(parcel: Parcel): TemplateGroup = parcel.readSerializable() as TemplateGroup

        override fun newArray(size: Int): Array<TemplateGroup?> = arrayOfNulls(size)
    }
}
