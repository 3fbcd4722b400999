/*
 * Provides a cache key of null on every call.
 */
package com.zalvilor.news.bean;

public class NullCacheKeyProvider implements CacheKeyProvider {
    @Override
    public String getCacheKey() {
        return null;
    }
}
