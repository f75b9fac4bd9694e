/*
 * Implements IMusicComponent without music support: playback, seeking, looping, muting and
 * clipping do nothing, and getAudioPlayer, newMusicConfig and exportConfig return null. bmpPool
 * uses the interface's default accessors. Registered callbacks are not kept, so no music or load
 * event ever reaches them.
 */
package noop.component

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.bitmap.BitmapPool
import com.calnonex.component.base.component.music.IAudioPlayer
import com.calnonex.component.base.component.music.IMusicCallback
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.music.IMusicLoadCallback

class NoOpMusicComponent : IMusicComponent {
  /**
   * Nothing is queried or reported, and setMusicLoadCallback keeps no callback, so a caller
   * waiting for the list gets no reply.
   */
  override fun queryMusicList(activity: FragmentActivity) {

  }

  /**
   * Every URL reports a duration of 0 ms.
   */
  override fun getMediaDuration(musicUrl: String): Long {
    return 0
  }

  override fun getAudioPlayer(): IAudioPlayer? {
    return null
  }

  /**
   * No clip file is written, and the suffix from setClipSuffix is not stored.
   */
  override fun clipMusic(context: Context, srcPath: String, startMs: Long, durationMs: Long) {

  }

  override fun seekTo(seekTimeMs: Long) {

  }

  override fun setLoop(isLoop: Boolean) {

  }

  override fun startPlay(context: Context) {

  }

  override fun pausePlay() {

  }

  override fun resumePlay() {

  }

  override fun setMute(isMute: Boolean) {

  }

  /**
   * A caller that builds a config here before passing it to setMusicConfig must handle null.
   */
  override fun newMusicConfig(): IMusicConfig? {
    return null
  }

  override fun exportConfig(): IMusicConfig? {
    return null
  }

  override var bmpPool: BitmapPool
    get() = super.bmpPool
    set(value) {
      super.bmpPool = value
    }

  override fun release() {

  }

  override fun setClipSuffix(suffix: String) {

  }

  override fun setMusicCallback(callback: IMusicCallback?) {

  }

  override fun setMusicConfig(musicConfig: IMusicConfig) {

  }

  override fun setMusicLoadCallback(callback: IMusicLoadCallback?) {

  }

}
