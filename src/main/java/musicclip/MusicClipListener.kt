package musicclip

import com.cydelor.edit.music.bean.BeatMusicItem

/** What the music clip strip (MusicClipView) tells its page. */
interface MusicClipListener {
    fun onMusicClipCanceled()
    fun onStopMusicPlay()
    fun onStartMusicPlay()
    fun onMusicClipConfirmed(audioInfo: BeatMusicItem?)
    fun canOperate(): Boolean
    fun showNormalLoading(showLoading: Boolean)
    fun onStartTimeChanged(startTime: Long)
}
