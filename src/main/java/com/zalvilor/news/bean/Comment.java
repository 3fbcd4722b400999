/*
 * Holds one comment with its author, time, floor number, praise and sub-item counts, and the list
 * of raises on it. isRaiser and getRaiserCount read the raises list, and compareTo orders comments
 * by that count. The copy constructor copies field by field and shares the author and the raises
 * list with the source.
 */
package com.zalvilor.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements CacheKeyProvider, Serializable ,Comparable {
    private String ncid;
    private String nccontent;
    private User user;
    private String nctime;
    private String criticsid;
    private int floor;
    private int subItems;
    private int praisecount;
    private ArrayList<Raise> raises;
    public int getPraisecount() {
        return praisecount;
    }

    public int getSubItems() {
        return subItems;
    }

    public ArrayList<Raise> getRaises() {
        return raises;
    }

    public String getNcid() {
        return ncid;
    }
    public void setNcid(String ncid) {
        this.ncid = ncid;
    }
    public String getNccontent() {
        return nccontent;
    }
    public void setNccontent(String nccontent) {
        this.nccontent = nccontent;
    }
    public User getUser() {
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }
    public String getNctime() {
        return nctime;
    }
    public String getCriticsid() {
        return criticsid;
    }
    public void setCriticsid(String criticsid) {
        this.criticsid = criticsid;
    }
    /**
     * Formats the floor with a leading #, e.g. floor 3 gives #3.
     */
    public String getFloor(){
        return "#"+floor;
    }
    @Override
    public String getCacheKey() {
        return ncid;
    }
    public Comment() {
    }
    public Comment(Comment comment){
        this.ncid=comment.getNcid();
        this.nccontent=comment.getNccontent();
        this.user=comment.getUser();
        this.nctime=comment.getNctime();
        this.criticsid=comment.getCriticsid();
        this.raises=comment.getRaises();
        this.subItems=comment.getSubItems();
        this.praisecount=comment.getPraisecount();
        this.floor=comment.floor;
    }
    /**
     * ORs the check over every raise without stopping early, and gives false for a null user or a
     * null list. It passes the user's account, which Raise.amIRaised compares with the raiser's
     * nuid.
     */
    public boolean isRaiser(User user){
        boolean isRaiser=false;
        if(user!=null){
      if(raises!=null) {
          for (Raise raise : raises) {
              isRaiser |= raise.amIRaised(user.getAccount());
          }
      }
        }
        return isRaiser;
    }
    @Override
    public int compareTo(Object another) {
      Comment other=(Comment)another;
        return getRaiserCount()-other.getRaiserCount();
    }
    public String getFollowers(){
        return ""+praisecount;
    }
    public int getRaiserCount(){
     return raises!=null? raises.size():0;
    }
}
