/*
 * Describes one attached media item: a type number, a thumbnail, a URL and a description. Here the
 * thumbnail can only be read and the type can only be written; News keeps a list of these.
 */
package com.zalvilor.news.bean;

import java.io.Serializable;

public class Resource implements Serializable {
   private  int    ntype;
   private  String thumbnail;
   private String nrurl;
   private String nrdes;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getNrurl() {
        return nrurl;
    }
    public void setNrurl(String nrurl) {
        this.nrurl = nrurl;
    }
    public String getNrdes() {
        return nrdes;
    }
    public void setNrdes(String nrdes) {
        this.nrdes = nrdes;
    }
    public void setNtype(int ntype) {
        this.ntype = ntype;
    }
}
