/*
 * A RecyclerView adapter for a list of audio items in which at most one row is checked at a time.
 * setData replaces the list and clears the check. A row tap toggles checkedPosition, refreshes the
 * old and new rows and reports to the Listener. The checked row shows a use button, and tapping it
 * calls finishWithResult.
 */
package rd

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnonex.component.base.component.music.IAudioInfo
import com.cydelor.edit.R

/**
 * The rows of the local music page: one audio file each. A tap checks a row (one at a time) or
 * unchecks it; the checked row shows the use button, which hands the choice back to the page.
 */
class LocalAudioAdapter(private val context: Context) : RecyclerView.Adapter<LocalAudioAdapter.Holder>() {

    interface Listener {
        fun onAudioChecked(audio: IAudioInfo?, checked: Boolean)

        fun finishWithResult()
    }

    private val items = ArrayList<IAudioInfo>()
    /**
     * Index of the checked row, or NO_POSITION when no row is checked; it is valid only for the
     * current items, so setData resets it.
     */
    private var checkedPosition = RecyclerView.NO_POSITION
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setData(data: List<IAudioInfo>) {
        items.clear()
        items.addAll(data)
        checkedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.local_audio_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val audio = items[position]
        // The duration is divided by 1000 to whole seconds, so 125400 shows as 02:05; minutes
        // above 99 print with more digits.
        val seconds = audio.duration / 1000
        holder.title.text = audio.title
        holder.duration.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
        holder.itemView.isSelected = position == checkedPosition
        holder.use.visibility = if (position == checkedPosition) View.VISIBLE else View.GONE
        // The listener is set on every row, but the button is visible only on the checked one.
        holder.use.setOnClickListener { listener?.finishWithResult() }
        holder.itemView.setOnClickListener {
            // The position is read at tap time because rows can move after binding; a holder no
            // longer in the adapter gets NO_POSITION, and the tap is ignored.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            val last = checkedPosition
            // For example, with row 2 checked, tapping row 5 refreshes rows 2 and 5 and reports
            // item 5 as checked. Tapping row 5 again clears the check and reports it unchecked.
            checkedPosition = if (at == last) RecyclerView.NO_POSITION else at
            if (last != RecyclerView.NO_POSITION) notifyItemChanged(last)
            notifyItemChanged(at)
            listener?.onAudioChecked(items[at], checkedPosition == at)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.audio_title)
        val duration: TextView = view.findViewById(R.id.audio_duration)
        val use: TextView = view.findViewById(R.id.audio_use)
    }
}
