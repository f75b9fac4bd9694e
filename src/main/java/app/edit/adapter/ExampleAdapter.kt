/*
 * Shows thumbnails for an ExampleType. setExampleType replaces the backing list of drawable ids
 * with that type's icon list and refreshes everything. onCreateViewHolder inflates a ThumbHolder
 * for every row, and onBindViewHolder puts the id at that position into its ImageView. The list
 * starts empty, so no rows show until setExampleType is called.
 */
package app.edit.adapter

import com.cydelor.edit.R
import com.cydelor.edit.adapter.ExampleType

class ExampleAdapter: androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    companion object

    private val soloIcons = listOf(
        R.drawable.example_solo
    )
    private val duoIcons = listOf(
        R.drawable.example_duo
    )

    private val singleIcons = listOf(
        R.drawable.example_single
    )

    /**
     * Drawable resource ids currently shown, in display order. Each type change clears and refills
     * this list.
     */
    private val dataList = ArrayList<Int>()

    fun setExampleType(type: ExampleType) {
        dataList.clear()
        when(type) {
            ExampleType.SOLO -> {
                dataList.addAll(soloIcons)
            }
            ExampleType.DUO -> {
                dataList.addAll(duoIcons)
            }
            ExampleType.SINGLE -> {
                dataList.addAll(singleIcons)
            }
        }
        // Refreshes the whole list, because the old and new lists can differ in length and in
        // every row.
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Only ThumbHolder is bound, which is the only holder type onCreateViewHolder produces.
        when(holder) {
            is ThumbHolder -> {
                holder.thumb.setImageResource(dataList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return ThumbHolder(
            android.view.LayoutInflater.from(parent.context)
                .inflate(R.layout.example_item, parent, false)
        )
    }

    class ThumbHolder(root: android.view.View): androidx.recyclerview.widget.RecyclerView.ViewHolder(root) {
        val thumb: android.widget.ImageView = root.findViewById(R.id.iv_thumb)
    }
}
