/*
 * A full-screen dialog that previews a paid template, the one TemplateSourceManager returns as
 * hot. When shown, it fetches that template and, for most categories, prepares its local files. It
 * then sizes the video box, plays the preview through ExoPlayerManager and loads the icon with
 * Glide. The player resumes in onStart and pauses in onStop. Close dismisses the dialog: the
 * player stops, is detached from its view, and the listener gets onDismiss once. Select only
 * passes the template to onRewardClick and keeps the dialog open.
 */
package com.cydelor.home.main.giftbox

import android.app.Dialog
import android.content.Context
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import ai.template.player.ExoPlayerManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ui.PlayerView
import com.cydelor.base.bean.CategoryType
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.util.VibeBitmapServerUtil
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.StatusBarUtil
import com.cydelor.home.HomeBindingIds
import com.cydelor.home.HomeDrawableRes
import com.cydelor.home.HomeStringRes
import com.cydelor.home.R
import com.cydelor.home.ThemeRes
import playerevent.PlayerEventListener
import app.device.DeviceUtil2
import toast.ToastUtil

class GiftBoxRewardDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    Dialog(context, ThemeRes.FullScreenDialogTheme) {

    /**
     * One player per dialog, created before the content is set. It is attached to the view in
     * playVideo and detached in dismiss.
     */
    private val mPlayer: ExoPlayerManager
    private var mPlayerView: PlayerView? = null
    private var listener: GiftRewardListener? = null

    private var selectButton: View? = null
    private var closeButton: View? = null

    init {
        mPlayer = ExoPlayerManager()
        mPlayer.setListener(PlayerListener())
        setContentView(HomeBindingIds.dialog_gift_box_reward)

        StatusBarUtil.setTransparent(window)
    }

    constructor(context: Context, listener: GiftRewardListener) : this(context) {
        this.listener = listener
    }

    /**
     * Height is taken as width*1548/1125, and the rectangle edges are fixed fractions of width and
     * height. For a width of 1080 the height is 1486, giving left 116.64, top 188.72, right 967.68
     * and bottom 1107.07.
     */
    private fun computeVideoRect(ratio: Float): RectF {
        val screenWidth: Int = LayoutUtil.getScreenWidth()
        val screenHeight: Int = screenWidth * 1548 / 1125
        return RectF(
            (screenWidth * 0.108).toFloat(), (screenHeight * 0.127).toFloat(),
            (screenWidth * 0.896).toFloat(), (screenHeight * 0.745).toFloat(),
        )
    }

    /**
     * Turns an "a:b" string into b/a; for example "16:9" gives 0.5625. A null value, fewer than
     * two parts or a non-numeric part falls back to Const.MODEL_RATIO.
     */
    private fun parseVideoRatio(videoRatio: Any?): Float {
        var radio: Float = Const.MODEL_RATIO
        if (videoRatio != null) {
            val ratio = videoRatio as String
            val arr = ratio.split(":")
            if (arr.size >= 2) {
                val ratioVideo = arr[0].toFloatOrNull()
                if (ratioVideo != null) {
                    val ratioScreen = arr[1].toFloatOrNull()
                    if (ratioScreen != null) {
                        radio = ratioScreen / ratioVideo
                    }
                }
            }
        }
        return radio
    }

    private fun getVideoUrl(template: TemplateItem): String {
        val localVideoName = "v_${template.resId}_450_800"
        var videoUrl =
            "android.resource://" + context.packageName + "/raw/" + localVideoName

        if (!template.isLocalTemplate && !template.videoPreviewUrl.isNullOrEmpty()) {
            if (template.videoPreviewUrl!!.startsWith("http://")) {
                template.videoPreviewUrl = template.videoPreviewUrl!!.replace("http://", "https://")
            }
            videoUrl = template.videoPreviewUrl + DeviceUtil2.getVideoSuffix(context)
        }
        return videoUrl
    }

    /**
     * The listener is captured and cleared first, so a second dismiss cannot call onDismiss again.
     * onDismiss runs only after the player has stopped and been unbound.
     */
    override fun dismiss() {
        super.dismiss()
        val dismissListener = listener
        listener = null
        mPlayer.stop()
        mPlayerView?.player = null
        mPlayerView = null
        dismissListener?.onDismiss()
    }

    fun setListener(listener: GiftRewardListener?) {
        this.listener = listener
    }

    /**
     * Only binds views and the close handler; the select handler waits until show knows the
     * template.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //for full screen
        StatusBarUtil.setTransparent(window)
        mPlayerView = findViewById(R.id.reward_player_view)
        mPlayerView?.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)

        selectButton = findViewById(R.id.reward_select)
        closeButton = findViewById(R.id.reward_close)
        closeButton?.setOnClickListener { onCloseClicked(it) }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setNavigationBar(window)
        // Playback follows visibility: it resumes here and pauses in onStop.
        mPlayer.resume()
    }

    override fun onStop() {
        super.onStop()
        mPlayer.pause()
    }

    override fun show() {
        // super.show comes first so onCreate has run and the views exist. Without a template, or
        // if preparing local files fails, a toast is shown and the dialog closes before playback.
        super.show()

        val item = TemplateSourceManager.getInstance().getHotChargeableTemplate()
        if (item == null) {
            ToastUtil.show(
                context,
                context.getString(HomeStringRes.template_load_failed)
            )
            dismiss()
            return
        }
        // The listed categories skip ensureLocalPath; every other category needs its local files
        // before preview.
        if (item.category != CategoryType.FACEMULTIFUSION.value && item.category != CategoryType.AIPHOTOGRAPH.value &&
            item.category != CategoryType.AIGC.value && item.category != CategoryType.FACEFUSION.value &&
            item.category != CategoryType.LIVEPORTRAIT.value && item.category != CategoryType.FACEDRIVEN.value &&
            item.category != CategoryType.FACEDRIVEN_ALG.value
        ) {
            val succ: Boolean = item.ensureLocalPath(context)
            if (!succ) {
                ToastUtil.show(
                    context,
                    context.getString(HomeStringRes.template_load_failed)
                )
                dismiss()
                return
            }
        }

        Log.d("GiftBoxRewardDialog", "show get template id: ${item.resId}")
        // Looked up again because dismiss sets the field to null, so a dialog shown again is
        // rebound to its player view.
        mPlayerView = findViewById(R.id.reward_player_view)
        mPlayerView?.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
        val videoRatio = parseVideoRatio(item.videoRatio)
        val videoRect: RectF = computeVideoRect(videoRatio)
        val rlVideo = findViewById<View>(R.id.reward_video_container)!!
        applyLayoutSize(rlVideo, videoRect, videoRatio)
        playVideo(item)
        selectButton?.setOnClickListener { onSelectClicked(item, it) }
    }

    //视频播放
    private fun playVideo(item: TemplateItem) {
        loadIcon(item)

        val videoUrl = getVideoUrl(item)
        mPlayer.setH264Url(videoUrl)
        mPlayer.start(true, 0f)

        mPlayerView?.player = mPlayer.getPlayer()?.getPlayer()

    }

    /**
     * An exact 9:16 ratio (0.5625) gets 188dp of width; any other ratio gets 280dp. Height is
     * width/ratio, rounded: 500px at 0.5625 gives 888.9+0.5, so 889.
     */
    private fun applyLayoutSize(rlVideo: View, videoRect: RectF, videoRatio: Float) {
        val params = rlVideo.layoutParams as ConstraintLayout.LayoutParams

        if (videoRatio == 9f / 16f) {
            params.width = DensityUtils.dpToPx(context, 188f)
            params.height = (params.width / videoRatio + 0.5).toInt()
        } else {
            params.width = DensityUtils.dpToPx(context, 280f)
            params.height = (params.width / videoRatio + 0.5).toInt()
        }

        rlVideo.layoutParams = params
    }

    /**
     * The icon view sits inside the player view's layout; if it is missing, no icon is loaded. A
     * URL containing "local/" is read from assets. Other URLs are resized, switched to https and
     * given query parameters. A null or empty URL ends on the placeholder.
     */
    private fun loadIcon(item: TemplateItem) {
        val iconView = mPlayerView?.findViewById<ImageView>(R.id.player_icon)
        if (iconView == null) {
            return
        }

        var url = item.iconUrl
        if (!url.isNullOrEmpty()) {
            if (url.contains("local/")) { //local assets path
                url = "file:///android_asset/$url"
            } else { //online url
                val size = LayoutUtil.getIconSize()
                url = VibeBitmapServerUtil.getResizedUrl(false, url, size)
                if (url != null && url.startsWith("http://")) {
                    url = url.replace("http://", "https://")
                }
                url += "?cp=${context.packageName}&platform=1"
            }
        }

        val placeHolder = HomeDrawableRes.template_placeholder
        Glide.with(context)
            .applyDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .load(url)
            .placeholder(placeHolder)
            .error(placeHolder)
            .override(iconView.width, iconView.height)
            .into(iconView)
    }

    private fun onCloseClicked(view: View?) {
        dismiss()
    }

    /**
     * The dialog stays open; the listener decides what follows.
     */
    private fun onSelectClicked(template: TemplateItem, view: View?) {
        listener?.onRewardClick(template)
    }

    /**
     * It declares no members, so it compiles only if PlayerEventListener gives every member a
     * default body.
     */
    private class PlayerListener : PlayerEventListener

}
