package com.ralvenia.spotlight.jalise.common;

/**
 * Interface to implement in objects that need to be cached.
 */
public interface ObjectWithKey {

    /**
     * @return a unique key to use in PCCCommonCache
     */
    long getCacheKey();
}
