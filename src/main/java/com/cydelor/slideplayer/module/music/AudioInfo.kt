package com.cydelor.slideplayer.module.music

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.music.IAudioInfo

/** An audio file of the device's media store, as the local music page lists and returns it. */
class AudioInfo(override val path: String?, override val title: String?, override val duration: Long) :
    IAudioInfo, Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(title)
        dest.writeLong(duration)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AudioInfo> {
        override fun createFromParcel(source: Parcel): AudioInfo =
            AudioInfo(source.readString(), source.readString(), source.readLong())

        override fun newArray(size: Int): Array<AudioInfo?> = arrayOfNulls(size)
    }
}
