package com.cydelor.base.album

import android.os.Parcel
import android.os.Parcelable
import app.album.AlbumItem

/**
 * How the gallery shows itself for one opener: the recent album, the selection marks, the camera
 * tile, which media it loads (mediaMode, GalleryDataServer's bit mask), which tabs it offers
 * (tabMode: 1 videos only, 2 photos only, any other value all, videos and photos), the space left
 * under the grid and how many items may be picked. extraItems are tiles that the page adds in
 * front of the media (such as the camera tile); they are not parcelled.
 */
class Property(
    val showRecentAlbum: Boolean = true,
    val showItemForeground: Boolean = false,
    val supportCamera: Boolean = false,
    val mediaMode: Int = 0x1 or 0x10,
    val tabMode: Int = 0,
    val bottomPadding: Int = 0,
) : Parcelable {
    var maxCount: Int = 1
        private set

    val extraItems: MutableList<AlbumItem> = ArrayList()

    fun setMaxCount(count: Int) {
        maxCount = count
    }

    fun isForegroundEnabled(): Boolean = showItemForeground

    fun isCameraViewEnabled(): Boolean = supportCamera || extraItems.isNotEmpty()

    /** Height of the blank row after the last item, so that the bottom bar covers no item. */
    fun constraintBoxHeight(): Int = bottomPadding

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (showRecentAlbum) 1 else 0)
        parcel.writeInt(if (showItemForeground) 1 else 0)
        parcel.writeInt(if (supportCamera) 1 else 0)
        parcel.writeInt(mediaMode)
        parcel.writeInt(tabMode)
        parcel.writeInt(bottomPadding)
        parcel.writeInt(maxCount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Property> {
        override fun createFromParcel(parcel: Parcel): Property =
            Property(parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt() == 1, parcel.readInt(), parcel.readInt(), parcel.readInt())
                .apply { setMaxCount(parcel.readInt()) }

        override fun newArray(size: Int) = arrayOfNulls<Property>(size)
    }
}
