/*
 * Stand-in for danikula AndroidVideoCache (not served by the registries here): the listener that
 * hears how much of a URL is cached.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
