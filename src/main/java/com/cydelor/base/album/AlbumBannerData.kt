/*
 * Carries one template, which may be null, through an Intent or Bundle as a Parcelable. The parcel
 * holds nothing but that template: it is written with writeParcelable and read back with
 * TemplateItem's class loader, so a null template comes back null.
 */
package com.cydelor.base.album

import android.os.Parcel
import android.os.Parcelable
import com.cydelor.base.bean.TemplateItem

/** A banner that opens the gallery (key_banner_single_data): the template it opens it for. */
class AlbumBannerData(private val template: TemplateItem?) : Parcelable {
    fun getTemplate(): TemplateItem? = template

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(template, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AlbumBannerData> {
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel) = AlbumBannerData(parcel.readParcelable(TemplateItem::class.java.classLoader))
        override fun newArray(size: Int) = arrayOfNulls<AlbumBannerData>(size)
    }
}
