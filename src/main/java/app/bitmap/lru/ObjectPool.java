/*
 * Keeps up to 20 spare objects for reuse, calling create when none is waiting.
 */
package app.bitmap.lru;

import com.bumptech.glide.util.Util;

import pool.Poolable;

import java.util.Queue;

abstract class ObjectPool<T extends Poolable> {
    private static final int MAX_SIZE = 20;
    private final Queue<T> pool = Util.createQueue(MAX_SIZE);

    protected abstract T create();

    protected T get() {
        T result = pool.poll();
        if (result == null) {
            result = create();
        }
        return result;
    }

    public void put(T poolable) {
        // Once 20 are held, further returned objects are simply dropped.
        if (pool.size() < MAX_SIZE) {
            pool.offer(poolable);
        }
    }
}
