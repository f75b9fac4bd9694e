/*
 * Pairs a nullable list of template items with an algorithm string, both named for Gson, and
 * carries them across a Parcel. The list is written as a presence flag, a count and then each
 * item, followed by the algorithm. createFromParcel reads the same sequence back, so the two
 * methods must change together.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RecommendTemplateResource(
    @SerializedName("resources") var resources: List<TemplateItem>?,
    @SerializedName("algorithm") var algorithm: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // apply makes this the resources list, so the null check and size refer to it.
        resources.apply {
            if (this == null) {
                // The flag keeps null and empty apart: null writes 0, while an empty list writes 1
                // then 0 and reads back as an empty ArrayList.
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(this.size)
                forEach {
                    // Each item writes into the same parcel, so TemplateItem.createFromParcel must
                    // consume exactly that many values for the algorithm string to line up.
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        parcel.writeString(algorithm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecommendTemplateResource> {
        override fun createFromParcel(parcel: Parcel): RecommendTemplateResource {
            return RecommendTemplateResource(
                parcel.readInt().run {
                    if (this == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        ArrayList<TemplateItem>(size).apply {
                            for (i in 0 until size) {
                                add(TemplateItem.createFromParcel(parcel))
                            }
                        }
                    }
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RecommendTemplateResource?> {
            return arrayOfNulls(size)
        }
    }
}
