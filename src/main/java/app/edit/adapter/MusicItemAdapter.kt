/*
 * Shows music entries in a RecyclerView list, with one selected row drawn in a highlight colour
 * and a selected-state icon. addItems fills the backing list; onBindViewHolder picks the name,
 * click handler, text colour and icon from the item's path and from selectedPosition. A click on
 * an icon goes to onItemClicked, which logs events, may move the selection and repaint the old and
 * new rows, and then calls the listener. setSelectedPosition lets outside code move the highlight
 * the same way.
 */
package app.edit.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.tracking2.EventTracker

import com.cydelor.edit.R
import com.cydelor.edit.music.bean.BeatMusicItem

import ui.binding.TextIconBinding

/**
 * Adapter for the music item list; keeps track of the selected position.
 */
class MusicItemAdapter constructor(private val mContext: Context, private val isMvEdit: Boolean) :
    RecyclerView.Adapter<MusicItemAdapter.MusicViewHolder>() {

    private var listener: ((BeatMusicItem) -> Unit)? = null
    private val items = ArrayList<BeatMusicItem>()
    /**
     * -1 means no row is selected yet.
     */
    private var selectedPosition = -1
    private var selectedHolder: MusicViewHolder? = null

    /**
     * Appends to the existing items instead of replacing them; a null list adds nothing but still
     * refreshes the whole list.
     */
    fun addItems(items: List<BeatMusicItem>?) {
        items?.apply { this@MusicItemAdapter.items.addAll(this) }
        notifyDataSetChanged()
    }

    fun setListener(listener: ((BeatMusicItem) -> Unit)) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        val data = items[position]
        // Only items whose path contains "music" get their name and click handler set here; other
        // items get an empty name and no click handler.
        if (!TextUtils.isEmpty(data.path) && data.path?.contains("music") == true) {
            // The icon is only ever made visible here; the else branch does not hide it.
            if (holder.icon.visibility == View.GONE) {
                holder.icon.visibility = View.VISIBLE
            }

            holder.nameText.text = data.displayName()
            // The handler captures the position this row was bound with.
            holder.icon.setOnClickListener {
                onItemClicked(data, position, holder, it)
            }
        } else {
            holder.nameText.text = ""
            holder.icon.setOnClickListener(null)
        }
        val key = data.path
        // The row at selectedPosition gets the selected colour and icon; every other row gets the
        // normal colour and the icons ending in _d.
        if (selectedPosition == position) {
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.music_name_selected))
            val music_built_in = BeatMusicItem.Companion
            // For the play item only the icon changes; selectedHolder and the row tag are left as
            // they were.
            if (music_built_in.playItem().path == key) {
                holder.icon.setImageResource(R.drawable.image_music_play)
            } else {
                if (BeatMusicItem.LOCAL_ITEM.path == key) {
                    holder.icon.setImageResource(R.drawable.image_music_local)
                } else if (music_built_in.extractItem().path == key) {
                    holder.icon.setImageResource(R.drawable.image_music_extract)
                } else if (music_built_in.libraryItem().path == key) {
                    holder.icon.setImageResource(R.drawable.image_music_library)
                }
                selectedHolder = holder
                holder.itemView.tag = selectedPosition
            }
        } else {
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.music_name_normal))
            val music_built_in = BeatMusicItem.Companion
            if (music_built_in.playItem().path == key) {
                holder.icon.setImageResource(R.drawable.image_music_play_d)
            } else if (BeatMusicItem.LOCAL_ITEM.path == key) {
                holder.icon.setImageResource(R.drawable.image_music_local_d)
            } else if (music_built_in.extractItem().path == key) {
                holder.icon.setImageResource(R.drawable.image_music_extract_d)
            } else if (music_built_in.libraryItem().path == key) {
                holder.icon.setImageResource(R.drawable.image_music_library_d)
            }
            // The tag is only overwritten when it already holds a value, so a row never tagged
            // keeps a null tag.
            if ((holder.itemView.tag as Int?) != null) {
                holder.itemView.tag = position
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids are the positions themselves, so an item's id follows its place in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        val binding =
            TextIconBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return MusicViewHolder(binding)
    }

    /**
     * Only drops the cached holder; selectedPosition and the colours already drawn stay as they
     * are.
     */
    fun clearSelection() {
        if (selectedHolder == null) {
            return
        }
        selectedHolder = null
    }

    /**
     * Both the previous and the new row are repainted so the highlight moves in one step.
     */
    fun setSelectedPosition(position: Int) {
        val lastSelectedPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(lastSelectedPosition)
        notifyItemChanged(selectedPosition)
    }

    private fun onItemClicked(
        itemData: BeatMusicItem,
        i: Int,
        holder: MusicViewHolder,
        view: View
    ) {
        // The click event with the item name is logged only outside the mv edit mode.
        if (!isMvEdit) {
            EventTracker.logEventWithParam("ANIedit_musicItem_click", "music_item", itemData.name ?: "")
        }

        // With no listener set, the selection never moves, though the events below are still
        // logged.
        if (listener != null) {
            // Local, library and extracted items leave the selection unchanged
            val isExternalSource: Boolean =
                itemData.name == "Local" || itemData.name == "Library" || itemData.name == "Extracted"
            // Example: selectedPosition is 2 and item 2 named "None" is clicked again, so this
            // returns before the listener and before the events below; clicking item 5 named
            // "Default" instead repaints rows 2 and 5, calls the listener and logs the default
            // events.
            if (selectedPosition == i && !isExternalSource) {
                return
            }
            if (!isExternalSource) {
                val lastSelectedPosition = selectedPosition
                selectedPosition = i
                selectedHolder = holder
                holder.itemView.tag = i
                notifyItemChanged(lastSelectedPosition)
                notifyItemChanged(selectedPosition)
            }
            listener!!.invoke(itemData)
        }
        // Per-source events are chosen by the item's display name.
        if (itemData.name == "Local") {
            EventTracker.logEvent("mvEdit_music_local_click")
            EventTracker.logEventWithParam("template_music_edit_click", "cause", "local")
        } else if (itemData.name == "Extracted") {
            EventTracker.logEvent("mvEdit_music_extract_click")
            EventTracker.logEventWithParam("template_music_edit_click", "cause", "extract")
        } else if (itemData.name == "Library") {
            EventTracker.logEvent("mvEdit_music_library_click")
            EventTracker.logEventWithParam("template_music_edit_click", "cause", "library")
        } else if (itemData.name == "None") {
            EventTracker.logEvent("mvEdit_music_none_click")
            EventTracker.logEventWithParam("template_music_edit_click", "cause", "none")
        } else if (itemData.name == "Default") {
            EventTracker.logEvent("mvEdit_music_default_click")
            EventTracker.logEventWithParam("template_music_edit_click", "cause", "default")
        }
    }

    /**
     * Keeps the icon and title views from the inflated row binding for reuse on each bind.
     */
    class MusicViewHolder(itemView: TextIconBinding) :
        RecyclerView.ViewHolder(itemView.root) {

        val icon: ImageView = itemView.iconView
        val nameText: TextView = itemView.titleText
    }
}
