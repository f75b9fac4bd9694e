/*
 * Bottom dialog that saves a video to the gallery or hands it to sharing targets. The host calls
 * attachActivity and setVideoPath before showing it; setVideoPath also sizes the six icon buttons.
 * Saving and several share paths dereference activity with !!. On a click, the video is optionally
 * copied first according to SavePolicy, then the action is chosen by the clicked view's id.
 */
package videoshare

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.HorizontalScrollView

import com.cydelor.base.R
import com.cydelor.base.util.FileUtil
import com.cydelor.base.util.ShareUtil
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.SavePolicy

import app.device.AppUtil
import media.MediaStoreHelper

import toast.ToastUtil

import java.io.File

class VideoShareDialog(context: Context) : Dialog(context, R.style.BottomDialog),
    View.OnClickListener {
    /**
     * Stays null until setVideoPath is called; clicks use whatever value it holds then.
     */
    private var videoPath: String? = null
    private val indicatorView: View
    /**
     * Held between attachActivity and releaseActivity. Calls that use !! throw if a click arrives
     * while it is null.
     */
    private var activity: Activity? = null
    private val saveToAlbumView: View
    private val facebookView: View
    private val whatsappView: View
    private val instagramView: View
    private val fbReelsView: View
    private val defaultView: View
    /**
     * Side length in pixels applied to every icon button; it is 0 until setVideoPath computes it.
     */
    private var itemSize = 0

    private val scrollContainer: HorizontalScrollView

    init {
        setContentView(R.layout.dialog_video_share)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.BottomDialogAnimation)
        // Full width and content height make the dialog span the bottom of the screen.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        indicatorView = findViewById(R.id.v_indicate)
        saveToAlbumView = findViewById(R.id.iv_save_to_album)
        saveToAlbumView.setOnClickListener(this)
        facebookView = findViewById(R.id.iv_fb)
        facebookView.setOnClickListener(this)
        whatsappView = findViewById(R.id.iv_whatsapp)
        whatsappView.setOnClickListener(this)
        instagramView = findViewById(R.id.iv_ins)
        instagramView.setOnClickListener(this)
        fbReelsView = findViewById(R.id.iv_fb_reels)
        fbReelsView.setOnClickListener(this)
        defaultView = findViewById(R.id.iv_default)
        defaultView.setOnClickListener(this)
        scrollContainer = findViewById(R.id.hs_container)
    }

    /**
     * Converts dp through the currently attached activity, so that activity should be set before
     * setVideoPath runs this.
     */
    private fun computeItemSize() {
        val display = LayoutUtil.getScreenWidth()
        // fit 5.5 items across the screen width, leaving six 16dp gaps
        val ruleSize =
            display - DensityUtils.dpToPx(activity, 16f) * 6
        // For example, a 1080px screen at 3× density gives 1080 − 48×6 = 792, and 792 / 5.5 =
        // 144px per item.
        itemSize = (ruleSize / 5.5).toInt()
    }

    /**
     * Edits each button's existing LayoutParams in place, setting width and height to the same
     * value so every icon is square.
     */
    private fun applyItemSize() {
        saveToAlbumView.layoutParams.height = itemSize
        saveToAlbumView.layoutParams.width = itemSize
        facebookView.layoutParams.height = itemSize
        facebookView.layoutParams.width = itemSize
        whatsappView.layoutParams.height = itemSize
        whatsappView.layoutParams.width = itemSize
        instagramView.layoutParams.height = itemSize
        instagramView.layoutParams.width = itemSize
        fbReelsView.layoutParams.height = itemSize
        fbReelsView.layoutParams.width = itemSize
        defaultView.layoutParams.height = itemSize
        defaultView.layoutParams.width = itemSize
    }

    /**
     * Copies the video to a fresh path and registers it with the gallery, returning the path the
     * copy was meant to reach.
     */
    fun saveVideo(): String {
        var filePath = FileUtil.newVideoPath()
        // When copyFile returns null, the planned destination path is kept and still scanned and
        // returned.
        filePath = FileUtil.copyFile(
            context, videoPath, filePath,
            FileUtil.copyOption
        ) ?: filePath
        // 重新扫描
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(File(filePath))
        intent.data = uri
        activity!!.sendBroadcast(intent)
        val videoFile = File(filePath)
        // Also inserts the file into MediaStore as video/mp4, alongside the scanner broadcast
        // above.
        MediaStoreHelper.insert(activity!!, videoFile, "video/mp4")
        return filePath
    }

    fun releaseActivity() {
        activity = null
    }

    fun attachActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setVideoPath(videoPath: String?) {
        this.videoPath = videoPath
        computeItemSize()
        applyItemSize()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // Shares the original file unless SavePolicy asks for a saved copy first. In that case
        // every action, including share targets, uses the copy.
        var path = videoPath
        if (SavePolicy.shouldSaveBeforeShare()) {
            path = saveVideo()
        }
        val id = v.id
        // This branch makes the copy here when SavePolicy did not already make one above.
        if (id == R.id.iv_save_to_album) {
            // Skips the copy when the policy check above already made one, so a click never
            // produces two copies.
            if (!SavePolicy.shouldSaveBeforeShare()) saveVideo()
            ToastUtil.show(activity!!, context.getString(R.string.video_saved))
        } else if (id == R.id.iv_fb) {
            // Facebook, WhatsApp, Instagram and the default target get a file Uri with a generic
            // video MIME type.
            ShareUtil.shareToFacebook(activity, Uri.fromFile(File(path)), "video/*")
        } else if (id == R.id.iv_whatsapp) {
            ShareUtil.shareToWhatsApp(activity, Uri.fromFile(File(path)), "video/*")
        } else if (id == R.id.iv_ins) {
            ShareUtil.shareToInstagram(activity, Uri.fromFile(File(path)), "video/*")
        } else if (id == R.id.iv_fb_reels) {
            // Reels is the only target that gets its Uri from AppUtil rather than from
            // Uri.fromFile.
            val videoUri = AppUtil.getVideoUriFromFile(activity!!, File(path))
            ShareUtil.shareToFacebookReels(activity!!, videoUri)
        } else if (id == R.id.iv_default) {
            ShareUtil.shareToDefault(activity, Uri.fromFile(File(path)), "video/*")
        }
    }

    override fun show() {
        super.show()
        // Resets the horizontal strip to its start every time the dialog opens.
        scrollContainer.scrollTo(0, 0)
    }
}
