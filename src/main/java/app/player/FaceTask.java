/*
 * Wraps one ExoPlayer instance that plays a single video path at a time, and sends http and https
 * URLs through the shared caching proxy from VideoCacheManager. playPath picks the route. For a
 * cached remote path, the proxy URL is computed on a pool thread and the source is then prepared
 * on the main looper under lock. Any other path is prepared directly on the calling thread. A
 * listener added in initPlayer tracks source updates so that the PlayerCallback gets onPrepared
 * once the player reaches READY. After release, player is null and every public method does
 * nothing or returns a default.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceTask
{
	/**
	 * Shared by all instances, it keeps proxy URL lookups off the caller's thread and creates
	 * threads as needed.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Context context;

	private SimpleExoPlayer player;

	private PlayerCallback playerListener;

	private HttpProxyCacheServer proxy;

	private ProgressiveMediaSource.Factory mediaSourceFactory;

	private CacheListener cacheListener;

	private Handler handler;

	private String path;

	/**
	 * Set by a source-update timeline change and cleared when onPrepared is sent, so onPrepared
	 * fires once per loaded source.
	 */
	private boolean pendingPrepare;

	/**
	 * Copy of the last value passed to setPlayWhenReady, which initPlayer sets to true.
	 */
	private boolean playWhenReady;

	private boolean repeating;

	/**
	 * Both loadLocked and release hold this lock, so a posted load and a release never overlap.
	 */
	private final Object lock;

	public FaceTask(Context context)
	{
		// By default playback needs at least 1000 ms buffered, and buffering stops at 5000 ms.
		this(context, 1000, 5000);
	}

	public FaceTask(Context context, int minBufferMs, int maxBufferMs)
	{
		pendingPrepare = false;
		this.playWhenReady = false;
		this.repeating = false;
		lock = new Object();
		this.context = context;
		initPlayer(minBufferMs, maxBufferMs);
	}

	private void initPlayer(int minBufferMs, int maxBufferMs)
	{
		Log.d("NetworkPlayer", "init");
		// minBufferMs fills both playback-start thresholds, so with the defaults playback starts
		// or resumes after 1000 ms of buffer.
		DefaultLoadControl loadControl = (new DefaultLoadControl.Builder()).setBufferDurationsMs(minBufferMs, maxBufferMs, minBufferMs, minBufferMs).build();
		player = (new SimpleExoPlayer.Builder(context)).setLoadControl(loadControl).build();
		// This call must follow the player assignment, because setPlayWhenReady returns early
		// while player is null. It makes each prepared source start by itself.
		setPlayWhenReady(true);
		// Reports onPrepared once the player becomes ready after a source update
		player.addListener(new Player.Listener()
		{
			@Override
			public void onTimelineChanged(Timeline timeline, int reason)
			{
				if(reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE)
				{
					pendingPrepare = true;
				}
			}


			@Override
			public void onPlaybackStateChanged(int state)
			{
				// A later seek or rebuffer that returns to READY finds the flag cleared and sends
				// nothing.
				if (state == Player.STATE_READY && pendingPrepare)
				{
					pendingPrepare = false;
					if (playerListener != null)
						playerListener.onPrepared();
				}
			}
		}
		);
	}

	/**
	 * Runs on the main looper through postLoad.
	 */
	private void loadLocked(String url)
	{
		synchronized (lock)
		{
			prepareSource(url);
		}
	}

	private void postLoad(String url)
	{
		// Called on an EXECUTOR thread, so the proxy lookup stays off the thread that called
		// playPath.
		HttpProxyCacheServer cacheProxy = proxy;
		if (cacheProxy == null)
			return;

		String proxyUrl = cacheProxy.getProxyUrl(url);
		// The Handler targets the main looper no matter which pool thread gets here first.
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper());
		}

		handler.post(() ->
		{
			// Skips a load that a later playPath call has replaced.
			if (url.equals(path))
				loadLocked(proxyUrl);
		});
	}

	private void prepareSource(String videoPath)
	{
		Log.d("NetworkPlayer", "raw_path :" + videoPath);
		// After release this returns silently, so a load posted before release has no effect.
		if (player == null)
			return;

		// Built once and reused for every later source until release clears it.
		if (mediaSourceFactory == null)
			mediaSourceFactory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context));

		// Replaces whatever was loaded and prepares again. The listener in initPlayer then reports
		// onPrepared when the player reaches READY.
		ProgressiveMediaSource source = mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoPath));
		player.setMediaSource(source);
		player.prepare();
	}

	public void setSurface(final Surface surface)
	{
		if (player == null)
			return;

		player.setVideoSurface(surface);
	}

	public void setSurfaceHolder(final SurfaceHolder holder)
	{
		if (player == null)
			return;

		player.setVideoSurfaceHolder(holder);
	}

	public void setTextureView(final TextureView view)
	{
		if (player == null)
			return;

		player.setVideoTextureView(view);
	}

	public void setVolume(final float volume)
	{
		if (player == null)
			return;

		player.setVolume(volume);
	}

	public void start()
	{
		Log.d("NetworkPlayer", "start");
		if (player == null)
			return;

		// Always restarts from zero. resume continues from the current position instead.
		player.seekTo(0L);
		player.play();
	}

	public void stop()
	{
		Log.d("NetworkPlayer", "stop");
		if (player == null)
			return;

		// Clearing the media items too means start or resume have nothing to play until playPath
		// is called again.
		player.stop();
		player.clearMediaItems();
	}

	public long getPosition()
	{
		if (player == null)
			return 0L;

		return player.getCurrentPosition();
	}

	public String getPath()
	{
		return path;
	}

	public long getDuration()
	{
		if (player == null)
			return 0L;

		return player.getDuration();
	}

	public SimpleExoPlayer getPlayer()
	{
		return player;
	}

	public int getPlaybackState()
	{
		// -1 marks a released player. Real playback states are 1 to 4.
		if (player == null)
			return -1;

		return player.getPlaybackState();
	}

	public boolean isPlayWhenReady()
	{
		if (player == null)
			return false;

		// Returns the cached flag, not the player's, so a change made directly through getPlayer()
		// does not show here.
		return playWhenReady;
	}

	public boolean isPlaybackActive()
	{
		if (player == null)
			return false;

		// Counts as active while playing, while buffering with play requested, or while ended in
		// repeat-one mode.
		return player.isPlaying() || player.getPlaybackState() == Player.STATE_BUFFERING && player.getPlayWhenReady() || player.getPlaybackState() == Player.STATE_ENDED && player.getRepeatMode() == Player.REPEAT_MODE_ONE;
	}

	public void pause()
	{
		Log.d("NetworkPlayer", "pause");
		if (player == null)
			return;

		player.pause();
	}

	public void release()
	{
		synchronized (lock)
		{
			Log.d("NetworkPlayer", "release");
			if (player != null)
			{
				// The listeners are removed while the player can still accept calls, before
				// release.
				player.stop();
				player.clearMediaItems();
				if (playerListener != null)
				{
					player.removeListener(playerListener);
				}

				player.release();
				player = null;
			}

			// With no cache listener set, the proxy reference is kept. The shared server is not
			// shut down in either case.
			if (cacheListener != null && proxy != null)
			{
				proxy.unregisterCacheListener(cacheListener);
				cacheListener = null;
				proxy = null;
			}

			mediaSourceFactory = null;
		}
	}

	public void resume()
	{
		Log.d("NetworkPlayer", "resume");
		if (player == null)
			return;

		player.play();
	}

	public void seekTo(final long position)
	{
		if (player == null)
			return;

		player.seekTo(position);
	}

	public void setPlayWhenReady(boolean playWhenReady)
	{
		if (player == null)
			return;

		this.playWhenReady = playWhenReady;
		player.setPlayWhenReady(playWhenReady);
	}

	public void setCacheListener(CacheListener listener)
	{
		if (player == null)
			return;

		// If a different listener was set before, it is unregistered when a proxy exists.
		// Otherwise the shared proxy is fetched.
		if (cacheListener != null && cacheListener != listener)
		{
			if (proxy == null)
				proxy = VideoCacheManager.getInstance().getProxy(context);
			else
				proxy.unregisterCacheListener(cacheListener);
		}

		// Only playPath registers a listener against a URL.
		cacheListener = listener;
	}

	public void play(String path)
	{
		playPath(path, true);
	}

	public void playPath(String videoPath, boolean requiresCaching)
	{
		if (player == null)
			return;

		Log.d("NetworkPlayer", "path :" + videoPath + ", cache:" + requiresCaching);
		// Null or empty paths are ignored and leave path unchanged.
		if (TextUtils.isEmpty(videoPath))
			return;

		// Only remote URLs use the cache. For example, a file path, or any path with
		// requiresCaching false, is prepared directly on this thread.
		if (requiresCaching && (videoPath.startsWith("http://") || videoPath.startsWith("https://")))
		{
			if (proxy != null)
			{
				// When a proxy already exists, the listener is moved from the previous path to
				// this one, so it is registered once for the URL being played.
				if (cacheListener != null)
				{
					if (path != null)
						proxy.unregisterCacheListener(cacheListener, path);
					proxy.registerCacheListener(cacheListener, videoPath);
				}
			}
			else
			{
				proxy = VideoCacheManager.getInstance().getProxy(context);
				if (cacheListener != null)
					proxy.registerCacheListener(cacheListener, videoPath);
			}

			// A URL that is already fully cached is reported to the listener at once as 100
			// percent.
			if (cacheListener != null && proxy.isCached(videoPath))
				cacheListener.onCacheAvailable(proxy.getCacheFile(videoPath), videoPath, 100);

			// The load is asynchronous: playPath returns before the source is set, and the player
			// receives the proxy URL, not the original.
			// Set before the load is queued so the posted load can tell whether it is still current.
			this.path = videoPath;
			EXECUTOR.submit(() -> postLoad(videoPath));
		}
		else
		{
			prepareSource(videoPath);
		}

		// On the proxy route too, path stores the original URL, which the listener-move check
		// above compares against.
		this.path = videoPath;
	}

	public void setPlayerListener(PlayerCallback listener)
	{
		if (player == null)
			return;

		// The old listener is removed before the new one is added, so switching never delivers
		// callbacks twice.
		if (playerListener != null)
		{
			player.removeListener(playerListener);
		}

		playerListener = listener;
		if (playerListener != null)
		{
			player.addListener(playerListener);
		}
	}

	public void setRepeating(boolean isRepeating)
	{
		if (player == null)
			return;

		repeating = isRepeating;
		// REPEAT_MODE_ONE loops the current item, and isPlaybackActive reads this mode to treat an
		// ended loop as active.
		player.setRepeatMode(isRepeating ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
	}
}
