/*
 * Merges ExoPlayer event and video callbacks and adds an onPrepared notification.
 */
package app.player;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;

public interface PlayerCallback extends Player.EventListener, VideoListener
{
	void onPrepared();
}
