package holder

import com.cydelor.base.album.PhotoInfo

/** A gallery grid cell that shows the item at its position (null for a cell without an item). */
interface BindableViewHolder {
    fun onBindViewHolder(photoInfo: PhotoInfo?, position: Int)
}
