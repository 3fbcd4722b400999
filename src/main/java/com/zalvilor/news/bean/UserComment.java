/*
 * Extends Comment with who, when and what, readable only through getters. The copy constructor
 * copies the Comment part first, then these three fields. The cache key stays the inherited ncid.
 */
package com.zalvilor.news.bean;

public class UserComment extends Comment implements CacheKeyProvider {
    private User who;
    private String when;
    private String what;
    public String getWhen() {
        return when;
    }
    public String getWhat() {
        return what;
    }
    public User getWho() {
        return who;
    }
    public UserComment(){}
    public UserComment(UserComment userComment){
        super(userComment);
        this.who=userComment.getWho();
        this.when=userComment.getWhen();
        this.what=userComment.getWhat();
    }
    @Override
    public String getCacheKey() {
        return getNcid();
    }
}
