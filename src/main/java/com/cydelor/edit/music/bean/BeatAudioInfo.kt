/*
 * A Parcelable track record that exposes its file path and file name through the IAudioInfo path
 * and title, with its length in ms.
 */
package com.cydelor.edit.music.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.music.IAudioInfo

/** A cloud music track as its page hands it back ("audioInfo"): its name, file and length in ms. */
class BeatAudioInfo() : IAudioInfo, Parcelable {
    var fileName: String? = null
    var filePath: String? = null
    override var duration: Long = 0

    override val path: String? get() = filePath
    override val title: String? get() = fileName

    /**
     * Fields are written in this order and createFromParcel reads them back in the same order;
     * changing one side alone misreads every field after the change.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(filePath)
        dest.writeLong(duration)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BeatAudioInfo> {
        override fun createFromParcel(source: Parcel): BeatAudioInfo = BeatAudioInfo().apply {
            fileName = source.readString()
            filePath = source.readString()
            duration = source.readLong()
        }

        override fun newArray(size: Int): Array<BeatAudioInfo?> = arrayOfNulls(size)
    }
}
