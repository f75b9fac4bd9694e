package app.binder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Makes and fills the rows of a BindingRecyclerAdapter: [order] is the item count.
 */
interface ItemBinder<T, VH : RecyclerView.ViewHolder> {
    fun onCreateView(parent: ViewGroup?, viewType: Int): VH

    fun onBindView(holder: VH?, itemData: T?, position: Int, order: Int)
}
