/*
 * Parcelable holder for the category detail items that Gson fills from key categoryDetail. Writing
 * and reading must follow the same order: a presence flag, then a count, then each item in its own
 * layout.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryDetail(
    @SerializedName("categoryDetail")
    var detailList: List<CategoryDetailItem>?,
) : Parcelable, java.io.Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Flag 0 marks a null list, so it comes back as null rather than as an empty list.
        if (detailList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(detailList!!.size)
            detailList!!.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryDetail> = object :
            Parcelable.Creator<CategoryDetail> {
            override fun createFromParcel(parcel: Parcel): CategoryDetail {
                var list: List<CategoryDetailItem>? = null
                if (parcel.readInt() == 0) {
                    return CategoryDetail(null)
                }
                val listLen = parcel.readInt()
                list = ArrayList()
                // Each item reads its own name and type in turn, so a count of 2 reads two items
                // back to back.
                for (i in 0 until listLen) {
                    list.add(CategoryDetailItem.CREATOR.createFromParcel(parcel))
                }
                return CategoryDetail(list)
            }

            override fun newArray(size: Int): Array<CategoryDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
