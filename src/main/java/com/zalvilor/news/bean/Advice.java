/*
 * A plain serializable holder with setters and no getters; each field keeps its Java default
 * (null, or 0 for versionCode) until its setter is called.
 */
package com.zalvilor.news.bean;

import java.io.Serializable;

/**
 * A user's feedback from the About screen, sent as JSON with protocol 21. userId stays null when
 * nobody is logged in.
 */
public class Advice implements Serializable {
    private String adviceContent;
    private String userId;
    private int versionCode;
    private String versionName;

    public void setAdviceContent(String adviceContent) {
        this.adviceContent = adviceContent;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
