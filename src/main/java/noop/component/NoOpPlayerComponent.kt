/*
 * Implements IPlayerComponent with no player: newPlayerView and newPlayerManager return null, so
 * callers must null-check them, and bmpPool uses the interface's default accessors.
 */
package noop.component

import android.content.Context
import app.bitmap.BitmapPool
import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.base.component.player.IPlayerView

class NoOpPlayerComponent : IPlayerComponent {
  override fun newPlayerView(context: Context): IPlayerView? {
    return null
  }

  override var bmpPool: BitmapPool
    get() = super.bmpPool
    set(value) {
      super.bmpPool = value
    }

  override fun newPlayerManager(): IPlayerManager? {
    return null
  }

}
