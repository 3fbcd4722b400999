/*
 * Holds one user's ids, account, password, nickname, a Resource and nupn, all set through setters.
 * NettyClient sends it as JSON under protocols 12, 13 and 18. Raise matches a raiser by nuid, and
 * protocol 25 puts the nuid of a UserComment's user into its payload.
 */
package com.zalvilor.news.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String nuid;
    private String account;
    private String npwd;
    private String nnickname;
    private Resource resource;
    private String nupn;
    public String getNuid() {
        return nuid;
    }
    public void setNuid(String nuid) {
        this.nuid = nuid;
    }
    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }
    public String getNpwd() {
        return npwd;
    }
    public void setNpwd(String npwd) {
        this.npwd = npwd;
    }
    public String getNnickname() {
        return nnickname;
    }
    public void setNnickname(String nnickname) {
        this.nnickname = nnickname;
    }
    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setNupn(String nupn) {
        this.nupn = nupn;
    }
}
