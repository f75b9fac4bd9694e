package com.cydelor.base.bean

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import com.cydelor.mediabridgelib.bean.Filter

/**
 * One editable layer's media of a template video: the picture (or video) put into the layer, and
 * the filter the template's layer applies to it (ComponentAutoEffectJob fills the filter from the
 * layer once effects ran). Handed between the gallery, the pre-edit page and the editor.
 */
class StaticElement() : Parcelable {
    /** The picture or .mp4 that goes into the layer. */
    var localImageEffectPath: String? = null

    /** For a video: its cover picture. */
    var localVideoThumbPath: String? = null

    /** The layer this element was set on. */
    var layerId: String? = null

    /** The filter picked on the filter page; its path is [filterPath]. */
    var filter: Filter? = null
    var filterPath: String? = null

    /** The filter chosen while editing, before it is applied. */
    var tempFilterPath: String? = null

    /** The name of the filter put on the picture. */
    var filterName: String? = null

    /** Strength (0..1) of each filter path. */
    var intensityMap: HashMap<String?, Float> = HashMap()

    /** The picked picture or video before effects; the source a layer's effects start from. */
    var localImageTargetPath: String? = null

    /** While the picked media is being compressed or clipped (the multi-pick strip's state; not parcelled). */
    var isCompressing: Boolean = false

    /** The layer's length in ms (above 0: a video layer) and the template's category. */
    var duration: Int = 0
    var category: Int = 0

    /** A video layer's clip: its start (ms) and the crop offset the clip page returns (none at first). */
    var clipStart: Long = 0L
    var videoCropPadding: PointF? = PointF()

    private constructor(parcel: Parcel) : this() {
        localImageEffectPath = parcel.readString()
        localVideoThumbPath = parcel.readString()
        layerId = parcel.readString()
        filter = parcel.readParcelable(Filter::class.java.classLoader)
        filterPath = parcel.readString()
        tempFilterPath = parcel.readString()
        repeat(parcel.readInt()) { intensityMap[parcel.readString()] = parcel.readFloat() }
        localImageTargetPath = parcel.readString()
        duration = parcel.readInt()
        category = parcel.readInt()
        clipStart = parcel.readLong()
        videoCropPadding = parcel.readParcelable(PointF::class.java.classLoader)
        filterName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(localImageEffectPath)
        parcel.writeString(localVideoThumbPath)
        parcel.writeString(layerId)
        parcel.writeParcelable(filter, flags)
        parcel.writeString(filterPath)
        parcel.writeString(tempFilterPath)
        parcel.writeInt(intensityMap.size)
        intensityMap.forEach { (path, value) ->
            parcel.writeString(path)
            parcel.writeFloat(value)
        }
        parcel.writeString(localImageTargetPath)
        parcel.writeInt(duration)
        parcel.writeInt(category)
        parcel.writeLong(clipStart)
        parcel.writeParcelable(videoCropPadding, flags)
        parcel.writeString(filterName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StaticElement> {
        override fun createFromParcel(parcel: Parcel): StaticElement = StaticElement(parcel)
        override fun newArray(size: Int): Array<StaticElement?> = arrayOfNulls(size)
    }
}
