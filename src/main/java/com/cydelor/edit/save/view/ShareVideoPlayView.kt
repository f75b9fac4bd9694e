/*
 * Shows the first of its paths as either a looping video or a decoded picture, chosen by an .mp4
 * suffix, and shares that same file. setData stores the paths and builds the view at once, while
 * setShareData only stores paths, name and ratio, so initView must follow it before anything
 * shows. The videoReady flag gates each start: on prepare, from setVideoSource and on resume. The
 * lifecycle callbacks pause and release the player.
 */
package com.cydelor.edit.save.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.tracking2.EventTracker
import com.cydelor.base.AppPreferences
import com.cydelor.edit.save.CombineShareActivity
import com.mivii.mvlite.editor.R
import java.io.File

/**
 * The saved result on the share page: a video plays in a loop, a picture is shown; the share button
 * hands the file to the system share sheet (ACTION_SEND) and counts the share.
 */
class ShareVideoPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), LifecycleObserver, CombineShareActivity.SharePage {

    private var paths: List<String> = emptyList()
    private var templateName = ""
    private var ratio = 1f
    /**
     * True by default, so a prepared video starts at once unless setVideoSource(false) came first.
     */
    private var videoReady = true
    private val video: VideoView
    private val picture: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.share_video_play, this, true)
        video = findViewById(R.id.share_video)
        picture = findViewById(R.id.share_picture)
    }

    fun setShareData(paths: List<String>, templateName: String, mvFrom: String?, templateRatio: Float,
                     showClaimButton: Boolean, category: Int) {
        this.paths = paths
        this.templateName = templateName
        this.ratio = templateRatio
    }

    /** What NewStyleShareView hands its player: the file to show and share and its ratio. */
    fun setData(paths: List<String>, audioPath: String?, extraPath: String?, ratio: Float, currentFrameIndex: Int = 0) {
        this.paths = paths
        this.ratio = ratio
        initView()
    }

    fun initView() {
        val path = paths.firstOrNull() ?: return
        // Case-insensitive, so clip.MP4 plays as a video, while anything else, such as a .jpg, is
        // decoded as a picture.
        val isVideo = path.endsWith(".mp4", true)
        picture.visibility = if (isVideo) View.GONE else View.VISIBLE
        video.visibility = if (isVideo) View.VISIBLE else View.GONE
        if (isVideo) {
            video.setVideoPath(path)
            // Preparing is asynchronous, so looping and the start wait for this callback.
            video.setOnPreparedListener { it.isLooping = true; if (videoReady) video.start() }
        } else {
            picture.setImageBitmap(BitmapFactory.decodeFile(path))
        }
        initShareChannels()
    }

    fun initShareChannels() {
        findViewById<View>(R.id.share_button).setOnClickListener { share() }
    }

    /** Nothing in the tree says what the dislike and AI-creation parts of this view offer: none is shown. */
    fun setDislikeConfig(needShowDislike: Boolean, isCollapse: Boolean) {}

    fun handleAigcCreation() {}

    fun setVideoSource(videoReady: Boolean, audioReady: Boolean) {
        this.videoReady = videoReady
        // For a picture the video stays gone, so nothing starts.
        if (videoReady && video.visibility == View.VISIBLE) video.start()
    }

    /**
     * Vertical centre of the view in its parent's coordinates.
     */
    fun getCenterPointY(): Int = top + height / 2

    private fun share() {
        val file = File(paths.firstOrNull() ?: return)
        // The authority is the package name plus .fileprovider; FileProvider throws when no
        // provider with that authority covers the file.
        val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        // The MIME type follows the same .mp4 test as initView; the read grant lets the receiving
        // app open the content URI.
        val send = Intent(Intent.ACTION_SEND)
            .setType(if (file.name.endsWith(".mp4", true)) "video/mp4" else "image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        EventTracker.logEventWithParam("share_click", "templates", templateName)
        // The count rises when the chooser is asked for, whether or not a target is then picked.
        AppPreferences.setShareCount(AppPreferences.getShareCount(0) + 1)
        (context as? Activity)?.startActivity(Intent.createChooser(send, context.getString(R.string.share_title)))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (video.visibility == View.VISIBLE && videoReady) video.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (video.isPlaying) video.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Releases the player when the owner is destroyed.
        video.stopPlayback()
    }
}
