/*
 * Shares one lazily built HttpProxyCacheServer across callers through a holder-class singleton.
 * The server caches into a video-cache folder under the external cache directory.
 */
package app.player;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class VideoCacheManager
{
	private HttpProxyCacheServer proxy;

	private File cacheDir;

	private boolean needsRebuild = false;

	public static VideoCacheManager getInstance()
	{
		return VideoCacheManager.Holder.instance;
	}

	public HttpProxyCacheServer getProxy(Context context)
	{
		// The cache folder is fixed on the first call and reused on any rebuild, and the server
		// gets the application context rather than the caller's.
		if (proxy == null || needsRebuild)
		{
			needsRebuild = false;
			if (cacheDir == null)
				cacheDir = new File(context.getExternalCacheDir(), "video-cache");
			proxy = new HttpProxyCacheServer.Builder(context.getApplicationContext()).cacheDirectory(cacheDir).build();
		}

		return proxy;
	}

	/**
	 * The JVM creates the instance once, the first time getInstance touches Holder.
	 */
	private static class Holder
	{
		private final static VideoCacheManager instance = new VideoCacheManager();
	}
}
