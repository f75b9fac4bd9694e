/*
 * ExoPlayer's player callbacks (events and video) with an added onPrepared notification.
 */
package app.player;

import com.google.android.exoplayer2.Player;

public interface PlayerCallback extends Player.Listener
{
	void onPrepared();
}
