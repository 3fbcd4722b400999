/*
 * Serializable holder for the values read from the update XML: UpdateXmlParser fills it through
 * the setters, and UpdateManager reads the version, description and url.
 */
package com.zalvilor.news.util;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
    private String updateTime;
    /**
     * Kept as text; fetchUpdateInfo turns it into a number with Integer.parseInt to compare it
     * with the installed version code.
     */
    private String version;
    private String versionName;
    private String description;
    private String url;
    private String appName;

    public void setAppName(String appName){
        this.appName = appName;
    }
    public void setUpdateTime(String updateTime){
        this.updateTime = updateTime;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setVersionName(String versionName){
        this.versionName = versionName;
    }
}
