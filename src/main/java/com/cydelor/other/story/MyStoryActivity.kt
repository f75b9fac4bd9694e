package com.cydelor.other.story

import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.MvClt
import com.cydelor.base.bean.StoryConfig
import com.mivii.mvlite.editor.R
import model.StoryItem

/**
 * "/other/mystory": the videos that the app saved (PreviewExportHelper's "VID_" files in the shared
 * Movies folder, read from the media store), newest first, in StoryAdapter's grid; a tap opens the
 * share page /edit/combineshare with the video. The list is read again each time the page shows.
 */
class MyStoryActivity : BaseEditActivity() {

    private lateinit var adapter: StoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_story)
        findViewById<View>(R.id.story_back).setOnClickListener { finish() }
        adapter = StoryAdapter(this)
        adapter.setChecker { !isFinishing }
        adapter.setRemoveListener { showEmpty() }
        val list = findViewById<RecyclerView>(R.id.story_list)
        list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        adapter.setItems(savedVideos())
        showEmpty()
    }

    private fun showEmpty() {
        findViewById<View>(R.id.story_empty).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /** The saved videos as stories: each one's file is its root, its extra and its thumbnail. */
    private fun savedVideos(): List<StoryItem> {
        val stories = ArrayList<StoryItem>()
        val columns = arrayOf("_data", "_display_name", "width", "height")
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "relative_path=?",
            arrayOf(Environment.DIRECTORY_MOVIES + "/"), "date_added DESC",
        )?.use { c ->
            while (c.moveToNext()) {
                if (!c.getString(1).orEmpty().startsWith(SAVED_PREFIX)) continue
                val path = c.getString(0) ?: continue
                val ratio = if (c.getInt(2) > 0 && c.getInt(3) > 0) c.getInt(2).toFloat() / c.getInt(3) else 9f / 16f
                val clt = MvClt().apply { this.path = path; thumb = path; this.ratio = ratio.toString() }
                stories.add(StoryConfig(path, "", clt, path, ratio))
            }
        }
        return stories
    }

    companion object {
        /** How PreviewExportHelper names a saved video. */
        const val SAVED_PREFIX = "VID_"
    }
}
