package playerevent

import app.player.PlayerCallback

/**
 * A player callback that hears nothing until it overrides: onPrepared and every ExoPlayer event do
 * nothing here, so a listener names only the events it wants.
 */
interface PlayerEventListener : PlayerCallback {
    override fun onPrepared() {}
}
