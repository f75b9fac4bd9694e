/*
 * ExoPlayer's player callbacks (events and video) with an added onPrepared notification.
 */
package app.player;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

public interface PlayerCallback extends Player.Listener
{
	void onPrepared();

	@Override
	default void onVideoSizeChanged(VideoSize videoSize)
	{
		onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
	}

	/** The video's size in the older form of ExoPlayer's video listener. */
	default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
	{
	}
}
