/*
 * Describes one app version by type, name, time, content and operating system, all settable only
 * through setters. versionId is read only by getCacheKey. NettyClient sends an instance as JSON
 * under protocol 32.
 */
package com.zalvilor.news.bean;

public class UpdateHistory implements CacheKeyProvider {
    private String versionId;
    private int versionType;
    private String versionName;
    private String versionTime;
    private String versionContent ;
    private String os;

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public void setVersionTime(String versionTime) {
        this.versionTime = versionTime;
    }

    @Override
    public String getCacheKey() {
        return versionId;
    }
}
