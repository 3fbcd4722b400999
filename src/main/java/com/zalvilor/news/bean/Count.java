/*
 * A serializable record of four fields. The copy constructor takes every field from its source, so
 * filling in a copy leaves the template it came from unchanged.
 */
package com.zalvilor.news.bean;

import java.io.Serializable;

/**
 * One statistics record, sent as JSON with protocol 20. DataProvider keeps a template holding the
 * device id; each record is a copy of it with the action (share code 1-4, or 7 for a read), the
 * news id and the user id filled in.
 */
public class Count implements Serializable {
    private String imei;
    private int action;
    private String newsid;
    private String userid;

    public Count() {
    }

    /**
     * Copies field by field; the Strings are shared, and since Java strings are immutable no
     * change can pass between copies.
     */
    public Count(Count count) {
        this.imei = count.imei;
        this.action = count.action;
        this.newsid = count.newsid;
        this.userid = count.userid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
