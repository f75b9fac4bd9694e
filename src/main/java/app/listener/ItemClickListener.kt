package app.listener

/** A tap on a row of a BindingRecyclerAdapter, with its item and index. */
fun interface ItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
