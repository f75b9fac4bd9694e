package app.album.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import holder.BindableViewHolder

/** The cell of an extra tile (AlbumItem) in the gallery grid. */
abstract class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view), BindableViewHolder
