/*
 * Gives an object a string key; implementations return an id, a prefixed id or null.
 */
package com.zalvilor.news.bean;

public interface CacheKeyProvider {
    String getCacheKey();
}
