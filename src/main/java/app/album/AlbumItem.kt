/*
 * Each subclass is one album grid entry that builds its own view holder and reports its view type,
 * span count and photo.
 */
package app.album

import android.app.Activity
import android.view.ViewGroup
import app.album.holder.AlbumViewHolder
import com.cydelor.base.album.PhotoInfo

abstract class AlbumItem {
    abstract fun createViewHolder(
        context: Activity,
        parent: ViewGroup,
        viewType: Int,
        albumData: AlbumExtraData
    ): AlbumViewHolder

    abstract fun getViewType(): Int

    abstract fun getSpanCount(): Int

    abstract fun getPhotoInfo(): PhotoInfo
}
