/*
 * Groups one ui paging record with an array of videobyuser records.
 */
package com.norbevex.model;

public class UserVideos {

    public ui ui;
    public videobyuser[] videobyuser;

}
