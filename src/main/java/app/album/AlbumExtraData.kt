package app.album

import com.melnetor.gallery.version2.ILayoutAdapterParam

/** What an extra tile gets from the grid that shows it. */
typealias AlbumExtraData = ILayoutAdapterParam
