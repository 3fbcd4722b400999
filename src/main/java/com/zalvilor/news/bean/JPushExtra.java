/*
 * Holds a news id and a debug flag, exposed only through getters.
 */
package com.zalvilor.news.bean;

public class JPushExtra {
    private String nid;
    private boolean debug;

    public JPushExtra() {
    }

    public String getNid() {
        return nid;
    }

    public boolean isDebug() {
        return debug;
    }
}
