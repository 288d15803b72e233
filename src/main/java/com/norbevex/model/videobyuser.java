/*
 * Flat record of public String fields plus three int fields: duration, id and visit_cnt.
 */
package com.norbevex.model;

public class videobyuser {
    public String big_poster;
    public String uid;
    public String sdate_timediff;
    public String small_poster;
    /**
     * Int fields default to 0 when unset, while String fields stay null.
     */
    public int duration;
    public String profilePhoto;
    public String process;
    public String sdate;
    public String sender_name;
    public int id;
    public String username;
    public String title;
    public int visit_cnt;
}
