/*
 * Shows cloud music tracks as one vertical list per page and turns taps into play, stop and use
 * requests for a host. bind must be called first: it stores the activity, links the group strip
 * and forwards page changes, and setData then builds the pages from the strip's groups. fetch
 * resolves each track's audio by reusing an unpacked folder or by downloading and unzipping the
 * package, and play state is shared through PlayStateHolder. release drops the adapter, the
 * listeners and the activity.
 */
package com.cydelor.edit.cloudmusic

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.base.manager.ResourceDownloader
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.ResourcePathUtil
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.R
import java.io.File

/**
 * The cloud music page's track lists, one page per group of the group strip. A tap on a track
 * fetches its package (once, unpacked under [ResourcePathUtil]) and plays it, a second tap stops
 * it; its "Use" button hands the fetched track to the page.
 */
class MusicListViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Callbacks to the hosting page; every call is skipped while no listener is set.
     */
    interface Listener {
        fun onPlayRequested(audioPath: String?)
        fun onStopRequested()
        fun onMusicSelected(cateBean: MusicCateBean?)
        fun onRefreshRequested()
        fun playButtonAnimation()
        fun onTabSelected(position: Int)
    }

    private var listener: Listener? = null
    private var topPager: TopGroupViewPager? = null
    private var host: Activity? = null

    fun bind(activity: Activity, top: TopGroupViewPager) {
        host = activity
        topPager = top
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The check stops a loop with the strip's own listener, which sets this pager's
                // item back.
                if (top.currentItem != position) top.currentItem = position
                listener?.onTabSelected(position)
            }
        })
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** A page per group of the strip (its tracks by group name; none for a group without any). */
    fun setData(tracks: Map<String?, MutableList<MusicCateBean?>?>) {
        // Page names come from the strip when it is bound, else from the map's keys; a name the
        // map lacks gets an empty list.
        val names = topPager?.groups()?.map { it.defaultGroupName } ?: tracks.keys.toList()
        adapter = ViewsPagerAdapter(names.map { name ->
            RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = TrackAdapter(tracks[name]?.filterNotNull() ?: emptyList())
            }
        })
        // With no groups at all, the host is asked to reload.
        if (names.isEmpty()) listener?.onRefreshRequested()
    }

    /**
     * Pausing forgets the current track but leaves isPlaying as it was; onHostStop clears the
     * flag.
     */
    fun onHostPause() {
        PlayStateHolder.setCurrentMusic(null)
    }

    fun onHostResume() {
        listener?.onTabSelected(currentItem)
    }

    fun onHostStop() {
        PlayStateHolder.isPlaying = false
    }

    fun release() {
        clearOnPageChangeListeners()
        adapter = null
        listener = null
        host = null
    }

    /** Runs [ready] on the main thread with the track's audio file, fetching its package first. */
    private fun fetch(bean: MusicCateBean, ready: (String) -> Unit) {
        // The package folder is named by fileName, else by id, and rootPath is set on the bean
        // before any download so that Use can read it.
        val root = File(ResourcePathUtil.getLocalResourceDir(context), bean.fileName ?: bean.id ?: "")
        bean.rootPath = root.absolutePath
        // An already unpacked track calls ready at once, on the caller's thread, with no download.
        FileUtils.findAudioFile(root.absolutePath)?.let {
            ready(File(root, it).absolutePath)
            return
        }
        // Without an id nothing is fetched and ready never runs; a download error is only logged.
        val id = bean.id ?: return
        ServerRequestManager.getInstance().downloadZip(context, id, bean.packageUrl ?: "", { _, _, error ->
            Logger.error("MusicListViewPager", "fetch $id: $error")
        }) { response ->
            val downloader = ResourceDownloader.get()
            val zip = downloader.downloadZip(id, response, root.absolutePath, null) ?: return@downloadZip
            downloader.unzip(id, zip, root, {
                val name = FileUtils.findAudioFile(root.absolutePath)
                // The result is posted to the main thread and dropped if the activity is finishing
                // or release has cleared host, because a null host makes the check false.
                if (name != null) post { if (host?.isFinishing == false) ready(File(root, name).absolutePath) }
            }, {})
        }
    }

    private inner class TrackAdapter(private val tracks: List<MusicCateBean>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = tracks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(TextView(context).apply { id = R.id.music_track_name }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(TextView(context).apply { id = R.id.music_track_use; setText(R.string.music_use) })
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = tracks[position]
            holder.itemView.findViewById<TextView>(R.id.music_track_name).text = bean.name
            holder.itemView.setOnClickListener {
                listener?.playButtonAnimation()
                fetch(bean) { path ->
                    if (PlayStateHolder.isPlaying && PlayStateHolder.currentMusic() == path) {
                        listener?.onStopRequested()
                    } else {
                        PlayStateHolder.setCurrentMusic(path)
                        listener?.onPlayRequested(path)
                    }
                }
            }
            holder.itemView.findViewById<View>(R.id.music_track_use).setOnClickListener {
                // Use also fetches, so the bean handed on has its package unpacked and its
                // rootPath filled.
                fetch(bean) { listener?.onMusicSelected(bean) }
            }
        }
    }
}
