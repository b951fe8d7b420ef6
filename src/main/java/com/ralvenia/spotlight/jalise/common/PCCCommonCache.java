/*
 * Keeps objects in memory in three static stores shared by the whole process: a strong map that is
 * never trimmed, a size-bounded LRU store for ordinary entries, and a separate size-bounded LRU
 * store for low-priority entries. Lookups by string key check the strong map first and fall back
 * to the LRU store, while the low-priority store is read only through its own methods. Numeric
 * keys come from one shared counter, so put and putLowPriorityCache never hand out the same key
 * twice.
 */
package com.ralvenia.spotlight.jalise.common;

import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class provides in-memory cache structures that can be used to save data seamlessly across activities.
 */
public class PCCCommonCache {

    /**
     * Capacity of each LRU store in entries, since LruCache counts every entry as size 1 unless
     * sizeOf is overridden; onLowMemory halves it to 10.
     */
    private static final int CACHE_SIZE = 20;

    /**
     * Starts at 0 and is incremented atomically, so concurrent callers of nextCacheKey each get a
     * distinct value.
     */
    private static final AtomicLong mCacheKey = new AtomicLong(0);

    private static final String TAG = PCCCommonCache.class.getSimpleName();

    /**
     * Once more than 20 entries are stored, the least recently used ones are evicted, so a get may
     * return null for a key that was put earlier.
     */
    private static LruCache<String, Object> mWeakCache = new LruCache<String, Object>(CACHE_SIZE);

    // used for storing some information in low priority
    private static LruCache<Object, Object> mLowPriorityCache = new LruCache<Object, Object>(CACHE_SIZE);

    /**
     * Entries put with putStrong stay until removed or until clearCache runs; onLowMemory does not
     * touch this map.
     */
    private static Map<String, Object> mStrongCache = new ConcurrentHashMap<String, Object>();

    /**
     * The key counter is not reset here, so keys handed out before clearing are not reused.
     */
    public static void clearCache() {
        mWeakCache.evictAll();
        mLowPriorityCache.evictAll();
        mStrongCache.clear();
    }

    /**
     * Numeric keys are looked up by their decimal string, e.g. key 7 reads entry "7", matching
     * what put(Object) and putStrong store.
     */
    public static Object get(long cacheKey) {
        return get(String.valueOf(cacheKey));
    }

    public static Object get(String cacheKeyStr) {
        if (null == cacheKeyStr) {
            return null;
        }

        // A strong entry wins over a weak entry stored under the same key.
        Object o = mStrongCache.get(cacheKeyStr);
        if (null == o) {
            o = mWeakCache.get(cacheKeyStr);
        }

        return o;
    }

    /**
     * Keys are matched with equals, so a key stored by putLowPriorityCache is a Long and must be
     * looked up as a long or Long, not as its string form.
     */
    public static Object getLowPriority(Object key) {
        return mLowPriorityCache.get(key);
    }

    public static long nextCacheKey() {
        return mCacheKey.getAndIncrement();
    }

    /**
     * Trims both LRU stores to their 10 most recently used entries; strong entries are kept.
     */
    public static void onLowMemory() {
        mWeakCache.trimToSize(CACHE_SIZE / 2);
        mLowPriorityCache.trimToSize(CACHE_SIZE / 2);
    }

    /**
     * Example: if the counter is at 3, the object is stored under "3" and 3 is returned, and the
     * next key handed out is 4.
     */
    public static long put(Object o) {
        long cacheKey = nextCacheKey();
        put(String.valueOf(cacheKey), o);
        return cacheKey;
    }

    /**
     * LruCache rejects null keys and values with an exception, so nulls are logged and dropped
     * here instead.
     */
    public static void put(String cacheKeyStr, Object o) {
        if (cacheKeyStr == null || o == null) {
            Log.e(TAG, "null key or value");
            return;
        }

        mWeakCache.put(cacheKeyStr, o);
    }

    public static void putLowPriority(Object key, Object o) {
        mLowPriorityCache.put(key, o);
    }

    public static long putLowPriorityCache(Object value) {
        long cacheKey = nextCacheKey();
        // The key is autoboxed to a Long here, unlike put(Object), which stores under the string
        // form.
        mLowPriorityCache.put(cacheKey, value);
        return cacheKey;
    }

    /**
     * Stored under the string form of the key, so get(long) with the same number finds it.
     */
    public static void putStrong(long cacheKey, Object o) {
        if (o == null) {
            Log.e(TAG, "null value");
            return;
        }

        mStrongCache.put(String.valueOf(cacheKey), o);
    }

    public static void remove(long cacheKey) {
        remove(String.valueOf(cacheKey));
        // The low-priority store may hold this number as a Long, so it is also removed in boxed
        // form after the string removal above.
        mLowPriorityCache.remove(cacheKey);
    }

    public static void remove(String cacheKeyStr) {
        mStrongCache.remove(cacheKeyStr);
        mWeakCache.remove(cacheKeyStr);
        mLowPriorityCache.remove(cacheKeyStr);
    }
}
