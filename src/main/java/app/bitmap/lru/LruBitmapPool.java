/*
 * Hands out reusable bitmaps by byte size and config, matching a request to the smallest pooled
 * size that is at least as large. findBitmapKey searches sizeMaps and builds a BitmapKey from
 * ConfigPool. groups then yields a bitmap for that key, and the count is lowered whenever a bitmap
 * leaves through get or removeLast. A bitmap returned by get is reconfigured to the requested
 * width and height.
 */
package app.bitmap.lru;

import android.graphics.Bitmap;

import com.bumptech.glide.util.Util;

import pool.BitmapPool;
import pool.Poolable;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class LruBitmapPool implements BitmapPool {
    /**
     * Requests for ARGB_8888 also search the sizes recorded for bitmaps whose config was null, in
     * that order; HashMap accepts the null key.
     */
    private static final Bitmap.Config[]
            ARGB_8888_CONFIGS = new Bitmap.Config[] {
            Bitmap.Config.ARGB_8888,
            null,
    };

    private static final Bitmap.Config[] RGB_565_CONFIGS = new Bitmap.Config[] {Bitmap.Config.RGB_565};
    private static final Bitmap.Config[] ALPHA_4444_CONFIGS = new Bitmap.Config[] {Bitmap.Config.ARGB_4444};
    private static final Bitmap.Config[] ALPHA_8_CONFIGS = new Bitmap.Config[] {Bitmap.Config.ALPHA_8};


    private final ConfigPool keyPool = new ConfigPool();

    /**
     * Per config, maps a byte size to how many pooled bitmaps have it; the TreeMap ordering lets
     * ceilingKey find the next size up.
     */
    private final Map<Bitmap.Config, NavigableMap<Integer, Integer>> sizeMaps =
            new HashMap<Bitmap.Config, NavigableMap<Integer, Integer>>();
    private final KeyedPool<BitmapKey, Bitmap> groups = new KeyedPool<BitmapKey, Bitmap>();

    @Override
    public String logBitmap(int w, int h, Bitmap.Config config) {
        return describe(Util.getBitmapByteSize(w, h, config), config);
    }

    @Override
    public Bitmap get(int w, int h, Bitmap.Config config) {
        int size = Util.getBitmapByteSize(w, h, config);
        BitmapKey key = findBitmapKey(size, config);

        Bitmap result = groups.get(key);
        if (result != null && !result.isRecycled()) {
            // key.size is the size found in sizeMaps, which can exceed the requested one, so the
            // count for the bitmap actually handed out is lowered.
            decrementCount(key.size, result);
            // A null config is replaced by ARGB_8888 for the reconfigure.
            result.reconfigure(w, h, result.getConfig() != null ? result.getConfig() : Bitmap.Config.ARGB_8888);
        }

        return result;
    }

    private BitmapKey findBitmapKey(int size, Bitmap.Config config) {
        BitmapKey bitmapByteSizeKey = keyPool.get(size, config);
        for (Bitmap.Config possibleConfig : getAllowedConfigs(config)) {
            NavigableMap<Integer, Integer> sizes = getSizeMap(possibleConfig);
            // Example: a 1000-byte ARGB_8888 request with stored sizes 800, 4000 and 20000 gets
            // 4000; with only 20000 stored, 20000 exceeds 10000 and the null config is tried next.
            Integer possibleSize = sizes.ceilingKey(size);
            // Skip sizes more than 10 times the requested size.
            if (possibleSize != null && possibleSize <= size * 10) {
                if (possibleSize != size || !Util.bothNullOrEqual(possibleConfig, config)) {
                    // The key changes only when the match differs from the request, and the
                    // replaced key is returned to keyPool. The search stops at the first allowed
                    // config with a match, so the first config with a match wins.
                    keyPool.put(bitmapByteSizeKey);
                    bitmapByteSizeKey = keyPool.get(possibleSize, possibleConfig);
                }
                break;
            }
        }

        return bitmapByteSizeKey;
    }

    @Override
    public int getSize(Bitmap bitmap) {
        return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public Bitmap removeLast() {
        Bitmap removed = groups.removeLast();
        if (removed != null && !removed.isRecycled()) {
            // The count is keyed by the bitmap's own byte size, since no key is at hand here.
            int removedSize = Util.getBitmapByteSize(removed);
            decrementCount(removedSize, removed);
        }
        return removed;
    }

    private static String describe(int bitmapSize, Bitmap.Config config) {
        return "[" + bitmapSize + "](" + config + ")";
    }

    private void decrementCount(Integer size, Bitmap removed) {
        NavigableMap<Integer, Integer> sizes = getSizeMap(removed.getConfig());
        Integer current = sizes.get(size);
        // A size whose count reaches zero is removed, so ceilingKey no longer offers it.
        if (current == 1) {
            sizes.remove(size);
        } else {
            sizes.put(size, current - 1);
        }
    }

    private NavigableMap<Integer, Integer> getSizeMap(Bitmap.Config config) {
        NavigableMap<Integer, Integer> sizes = sizeMaps.get(config);
        if (sizes == null) {
            sizes = new TreeMap<Integer, Integer>();
            sizeMaps.put(config, sizes);
        }
        return sizes;
    }

    private static Bitmap.Config[] getAllowedConfigs(Bitmap.Config config) {
        switch (config) {
            case ARGB_8888:
                return ARGB_8888_CONFIGS;
            case RGB_565:
                return RGB_565_CONFIGS;
            case ARGB_4444:
                return ALPHA_4444_CONFIGS;
            case ALPHA_8:
                return ALPHA_8_CONFIGS;
            default:
                // Any other config matches only itself.
                return new Bitmap.Config[] {config};
        }
    }

    /**
     * Recycles BitmapKey objects: get either reuses a returned key or creates one bound to this
     * pool, then overwrites its size and config.
     */
    static class ConfigPool extends ObjectPool<BitmapKey> {
        @Override
        protected BitmapKey create() {
            return new BitmapKey(this);
        }

        public BitmapKey get(int size, Bitmap.Config config) {
            BitmapKey result = get();
            result.set(size, config);
            return result;
        }
    }

    /**
     * Equality and hash cover size and config only, so two separately obtained keys with the same
     * values find the same node in KeyedPool's keyMap; for example size 100 with a null config
     * hashes to 3100.
     */
    static final class BitmapKey implements Poolable {
        private final ConfigPool pool;
        private int size;
        private Bitmap.Config config;

        public BitmapKey(ConfigPool pool) {
            this.pool = pool;
        }

        @Override
        public void offer() {
            pool.put(this);
        }

        public void set(int size, Bitmap.Config config) {
            this.size = size;
            this.config = config;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof BitmapKey) {
                BitmapKey other = (BitmapKey) o;
                return size == other.size && Util.bothNullOrEqual(config, other.config);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = size;
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return describe(size, config);
        }
    }
}
