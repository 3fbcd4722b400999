/*
 * Holds one news item: ids, title, content, group, times, URL, author, image list and the read,
 * praise and sub-item counts. The copy constructor copies every field from another instance, and
 * compareTo orders items by nrtime. getCacheKey and toString both lead with nid.
 */
package com.zalvilor.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class News implements Serializable,CacheKeyProvider, Comparable {
    private String nid;
    private String ntitle;
    private String ncontent;
    private String nwid;
    private int ntid;
    private int npid;
    private String ngroup;
    private String nrtime;
    private String nsrtime;
    private String nurl;
    private User user;
    private ArrayList<Resource> images;
    private int readcount;
    private int praisecount;
    private int subItems;

    public int getReadcount() {
        return readcount;
    }

    public int getPraisecount() {
        return praisecount;
    }

    public int getSubItems() {
        return subItems;
    }

    public void setSubItems(int subItems) {
        this.subItems = subItems;
    }

    /**
     * A null origin leaves every field at its default. The image list is a new ArrayList, so
     * adding to or removing from either list does not affect the other, but the Resource elements
     * and the User are shared.
     */
    public News(News origin){
        if(origin!=null) {
            setNid(origin.getNid());
            setNtitle(origin.getNtitle());
            setNcontent(origin.getNcontent());
            setNtid(origin.getNtid());
            setNpid(origin.getNpid());
            setNgroup(origin.getNgroup());
            setNrtime(origin.getNrtime());
            setNsrtime(origin.getNsrtime());
            setNurl(origin.getNurl());
            setUser(origin.getUser());
            setNwid(origin.getNwid());
            // readcount and praisecount have no setters, so they are assigned directly.
            readcount = origin.getReadcount();
            praisecount = origin.getPraisecount();
            setSubItems(origin.getSubItems());
            setImages(new ArrayList<Resource>(origin.getImages()));
        }
    }
    public News() {
    }

    public String getNid() {
        return nid;
    }
    public void setNid(String nid) {
        this.nid = nid;
    }
    public String getNtitle() {
        return ntitle;
    }
    public void setNtitle(String ntitle) {
        this.ntitle = ntitle;
    }
    public String getNcontent() {
        return ncontent;
    }
    public void setNcontent(String ncontent) {
        this.ncontent = ncontent;
    }
    public int getNtid() {
        return ntid;
    }
    public void setNtid(int ntid) {
        this.ntid = ntid;
    }
    public int getNpid() {
        return npid;
    }
    public void setNpid(int npid) {
        this.npid = npid;
    }
    public String getNgroup() {
        return ngroup;
    }
    public void setNgroup(String ngroup) {
        this.ngroup = ngroup;
    }
    public String getNrtime() {
        return nrtime;
    }
    public void setNrtime(String nrtime) {
        this.nrtime = nrtime;
    }
    public String getNsrtime() {
        return nsrtime;
    }
    public void setNsrtime(String nsrtime) {
        this.nsrtime = nsrtime;
    }
    public String getNurl() {
        return nurl;
    }
    public void setNurl(String nurl) {
        this.nurl = nurl;
    }
    public User getUser() {
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }

    public String getNwid() {
        return nwid;
    }

    public void setNwid(String nwid) {
        this.nwid = nwid;
    }

    public ArrayList<Resource> getImages() {
        return images;
    }

    public void setImages(ArrayList<Resource> images) {
        this.images = images;
    }

    @Override
    public int compareTo(Object another) {
        int result=1;
        if(another instanceof News){
            result=this.nrtime.compareTo(((News) another).getNrtime());
        }
        return result;
    }

    @Override
    public String getCacheKey() {
        return nid;
    }
    /**
     * Places nid, title, content and, when present, the group between two rows of asterisks, each
     * value followed by a newline. The first row runs straight into nid with no line break.
     */
    public String toString(){
        StringBuilder sb=new StringBuilder();
        sb.append("****************************************");
        sb.append(nid);
        sb.append("\n");
        sb.append(ntitle);
        sb.append("\n");
        sb.append(ncontent);
        sb.append("\n");
        if(ngroup!=null) {
            sb.append(ngroup);
            sb.append("\n");
        }
        sb.append("****************************************");
        return  sb.toString();
    }
}
