package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.cydelor.base.AppPreferences

/**
 * The diversion switches from the remote config, kept whole in the preferences.
 */
class DiversionFilmoraBean() : Parcelable {
    /** Whether the search results end with the diversion banner, and the banner's image. */
    var searchBanner: Boolean = false
    var searchListImagePath: String? = null

    /** Whether the home lists carry the diversion entry, and the home banner leads to it. */
    var homeList: Boolean = false
    var homeBanner: Boolean = false

    /** Whether the gallery carries the diversion entry. */
    var album: Boolean = false

    /** Whether the editor's layer popup carries the diversion entry (advanced editing). */
    var edit: Boolean = false

    constructor(parcel: Parcel) : this() {
        searchBanner = parcel.readInt() == 1
        searchListImagePath = parcel.readString()
        homeList = parcel.readInt() == 1
        homeBanner = parcel.readInt() == 1
        album = parcel.readInt() == 1
        edit = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (searchBanner) 1 else 0)
        parcel.writeString(searchListImagePath)
        parcel.writeInt(if (homeList) 1 else 0)
        parcel.writeInt(if (homeBanner) 1 else 0)
        parcel.writeInt(if (album) 1 else 0)
        parcel.writeInt(if (edit) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DiversionFilmoraBean> {
        override fun createFromParcel(parcel: Parcel) = DiversionFilmoraBean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<DiversionFilmoraBean>(size)

        /** From the bean that remote config saved (AppPreferences): off and null when none was saved. */
        fun isSearchBannerOpen(): Boolean = AppPreferences.getDiversionFilmoraBean()?.searchBanner == true

        fun getSearchListImagePath(): String? = AppPreferences.getDiversionFilmoraBean()?.searchListImagePath

        fun isAlbumOpen(): Boolean = AppPreferences.getDiversionFilmoraBean()?.album == true

        fun isHomeListOpen(): Boolean = AppPreferences.getDiversionFilmoraBean()?.homeList == true

        fun isHomeBannerOpen(): Boolean = AppPreferences.getDiversionFilmoraBean()?.homeBanner == true

        fun isEditOpen(): Boolean = AppPreferences.getDiversionFilmoraBean()?.edit == true
    }
}
