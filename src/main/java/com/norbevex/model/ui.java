/*
 * Holds two paging strings, both null until something assigns them.
 */
package com.norbevex.model;

public class ui {

    public String pagingBack;
    public String pagingForward;
}
