/*
 * Lists local audio files and lets the user check one to preview it. The checked item is returned
 * as the Parcelable extra "audioInfo" through finishWithResult. On create the activity gets the
 * music component and its player, sets up the list and buttons, registers a load callback and
 * queries the list only if storage permission is already held. The first finished load fills the
 * list directly. Later loads, started from the refresh button, play a fill-then-fade progress
 * animation and replace the list only when the item count changed. isLoading ignores further
 * refresh taps until that sequence ends.
 */
package com.cydelor.edit

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.CommonUtil
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.music.IAudioInfo
import com.calnonex.component.base.component.music.IAudioPlayer
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.IMusicLoadCallback
import app.billing.BlockKeyProvider
import ui.binding.ProgressPanelBinding
import rd.LocalAudioAdapter

class LocalAudioListActivity : BaseEditActivity(), LocalAudioAdapter.Listener, BlockKeyProvider {

    private lateinit var binding: ProgressPanelBinding
    private lateinit var adapter: LocalAudioAdapter

    private var musicComponent: IMusicComponent? = null
    private var audioPlayer: IAudioPlayer? = null

    /**
     * Set by the refresh click and cleared at the end of the first load or when the fade animation
     * reaches zero.
     */
    private var isLoading: Boolean = false
    /**
     * Stays true until the first onLoadFinish; while true, the progress text and bar stay hidden
     * and no animation runs.
     */
    private var isFirstLoad: Boolean = true
    /**
     * The checked item that finishWithResult returns; cleared on uncheck and whenever a refresh
     * replaces the list data.
     */
    private var selectedAudio: IAudioInfo? = null
    /**
     * Held so onDestroy can cancel a running fill-and-fade sequence before the views go away.
     */
    private var refreshAnimator: AnimatorSet? = null

    override fun fullscreenDefaultShowState() {
        fullscreenImplyHideState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgressPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        musicComponent = ComponentFactory.getInstance().getMusicComponent()
        audioPlayer = musicComponent?.getAudioPlayer()

        initViews()
        loadLocalMusic()
    }

    override fun onDestroy() {
        // Cancelled first so no update listener writes to views or the adapter after destruction.
        refreshAnimator?.cancel()
        refreshAnimator = null
        audioPlayer?.onDestroy()
        audioPlayer = null
        // Passing null drops the callback registered in loadLocalMusic.
        musicComponent?.setMusicLoadCallback(null)
        super.onDestroy()
    }

    override fun onPause() {
        audioPlayer?.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-queries only when request code 10 comes back with its first permission granted; the
        // callback already registered in loadLocalMusic handles the result.
        if (requestCode == 10 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            musicComponent?.queryMusicList(this@LocalAudioListActivity)
        }
    }

    override fun onResume() {
        audioPlayer?.onResume()
        super.onResume()
    }

    override fun finishWithResult() {
        // With nothing checked no result is set and the activity stays open.
        if (selectedAudio != null) {
            val intent = Intent().apply {
                // The cast requires the IAudioInfo instance to be Parcelable; any other
                // implementation throws ClassCastException here.
                putExtra("audioInfo", selectedAudio as Parcelable?)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onAudioChecked(audio: IAudioInfo?, checked: Boolean) {
        // Checking selects the item and plays its path; unchecking clears the selection and
        // releases the player through onDestroy.
        if (checked) {
            selectedAudio = audio
            audioPlayer?.play(applicationContext, audio?.path)
        } else {
            selectedAudio = null
            audioPlayer?.onDestroy()
        }
    }

    override fun getKey(): String = "/edit/combinelocalmusic"

    private fun initViews() {
        // 设置Notch高度
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            // The divider height is overridden only when the notch height differs from the default
            // constant.
            binding.divider.layoutParams.height = statusBarHeightNotch
        }

        binding.progress.setSecondProgressColor(resources.getColor(R.color.progress_second))
        binding.recycler.layoutManager = LinearLayoutManager(this)
        adapter = LocalAudioAdapter(this)
        binding.recycler.adapter = adapter
        adapter.setListener(this)

        findViewById<View>(R.id.btn_refresh).setOnClickListener {
            // Taps are ignored while a load or its animation is still running.
            if (isLoading) return@setOnClickListener
            isLoading = true

            // 加载本地音乐
            loadLocalMusic()
        }

        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
    }

    private fun loadLocalMusic() {
        // Each call installs a new callback that replaces the previous one; this runs from
        // onCreate and from every refresh tap.
        musicComponent?.setMusicLoadCallback(object : IMusicLoadCallback {
            override fun onLoadFinish(result: List<IAudioInfo>) {
                // 计算新增音乐条数
                val musicSize = result.size
                // For example, 12 listed items and 15 results give 3, while 10 results give -2.
                val newCount = musicSize - adapter.itemCount

                // The first load skips the animation and shows the result at once.
                if (isFirstLoad) {
                    isFirstLoad = false

                    // 显示/隐藏空提示
                    findViewById<View>(R.id.empty_tip).visibility = if (musicSize == 0) View.VISIBLE else View.GONE

                    // 更新列表数据
                    adapter.setData(result)

                    // 显示确认按钮
                    findViewById<View>(R.id.btn_refresh).visibility = View.VISIBLE
                    isLoading = false
                } else {
                    // 更新底部提示
                    val format = resources.configuration.locale.run {
                        // A negative difference is clamped to 0 for display, so -2 shows as 0 new
                        // files.
                        String.format(this, resources.getString(R.string.music_local_new_file_count), 0.coerceAtLeast(newCount))
                    }

                    // 进度条满100%的动画
                    val animator1 = ValueAnimator.ofFloat(0.1f, 1.0f).setDuration(2000).apply {
                        interpolator = AccelerateDecelerateInterpolator()
                        addUpdateListener {
                            val progress = it.animatedValue as Float
                            binding.progress.setProgress(progress)

                            // On the final frame the count text and empty tip are updated. Data is
                            // replaced for any nonzero difference, including a negative one;
                            // selection and playback are reset because the old items are gone.
                            if (progress >= 1.0f) {
                                binding.text3.text = format
                                findViewById<View>(R.id.empty_tip).visibility = if (musicSize == 0) View.VISIBLE else View.GONE

                                if (newCount != 0) {
                                    adapter.setData(result)
                                    selectedAudio = null
                                    audioPlayer?.onDestroy()
                                }
                            }
                        }
                    }

                    // 渐隐"加载中"和进度条的动画
                    val animator2 = ValueAnimator.ofFloat(1f, 0f).setDuration(1500).apply {
                        addUpdateListener {
                            val progress = it.animatedValue as Float
                            binding.text3.alpha = progress
                            binding.progress.alpha = progress

                            // When the fade reaches zero, the progress views are hidden and the
                            // refresh button is shown again, which makes refresh usable.
                            if (progress <= 0) {
                                binding.text3.visibility = View.GONE
                                binding.progress.visibility = View.GONE

                                findViewById<View>(R.id.btn_refresh).visibility = View.VISIBLE
                                isLoading = false
                            }
                        }
                    }

                    // Plays the 2000 ms fill and then the 1500 ms fade, about 3.5 s in total.
                    refreshAnimator = AnimatorSet().apply {
                        playSequentially(animator1, animator2)
                        start()
                    }
                }
            }

            override fun onLoadProgressChange(progress: Float) {
                // The refresh button stays hidden for as long as progress is being reported.
                findViewById<View>(R.id.btn_refresh).visibility = View.GONE

                binding.text3.apply {
                    // The text is visible only on refreshes, not on the first load.
                    visibility = if (isFirstLoad) View.GONE else View.VISIBLE
                    alpha = 1.0f
                    setText(R.string.music_local_loading)
                }

                binding.progress.apply {
                    visibility = if (isFirstLoad) View.GONE else View.VISIBLE
                    // Progress below 0.1 is shown as 0.1, so a reported 0.03 displays as 0.1.
                    setProgress(0.1f.coerceAtLeast(progress))
                    alpha = 1.0f
                }
            }
        })

        // 判断权限状态, 加载本地音乐列表
        if (CommonUtil.hasStoragePermission(this)) {
            musicComponent?.queryMusicList(this@LocalAudioListActivity)
        }
    }
}
