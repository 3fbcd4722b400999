/*
 * Records one raise by a user. amIRaised checks whether the given string equals that user's nuid,
 * and the cache key prefixes the id, e.g. id 7 gives raise_7.
 */
package com.zalvilor.news.bean;

import java.io.Serializable;

public class Raise implements CacheKeyProvider, Serializable{
    private String id;
    private User objectid;
    public void setId(String id) {
        this.id = id;
    }
    public boolean amIRaised(String account){
        return (objectid.getNuid().equals(account));
    }

    @Override
    public String getCacheKey() {
        return "raise_"+id;
    }
}
