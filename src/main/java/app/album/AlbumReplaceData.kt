/*
 * Carries one replace request's settings into the gallery. The getters expose the fields that
 * decide media and tab mode, and toParcelable copies the rest into the parcelable form.
 */
package app.album

import com.cydelor.base.album.AlbumReplaceDataParcelable

data class AlbumReplaceData(
    private val index: Int,
    private val isPortraitTemplate: Boolean,
    private val duration: Int,
    private val mediaMode: Int,
    private val isVideo: Boolean,
    private var onlyFace: Boolean = false,
    private var category: Int? = 0
) {
    fun getMediaMode(): Int {
        return mediaMode
    }

    fun isOnlyFace(): Boolean {
        return onlyFace
    }

    fun isVideo(): Boolean {
        return isVideo
    }

    /**
     * mediaMode, isVideo and onlyFace are not carried over; both string slots are filled with
     * empty strings.
     */
    fun toParcelable(): AlbumReplaceDataParcelable {
        return AlbumReplaceDataParcelable(
            index,
            isPortraitTemplate,
            duration,
            "",
            "",
            category
        )
    }
}
