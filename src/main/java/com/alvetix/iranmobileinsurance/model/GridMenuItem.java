/*
 * One grid menu tile, with a numeric id, a title, a hex colour string, notify text and an image
 * resource name.
 */
package com.alvetix.iranmobileinsurance.model;

public class GridMenuItem {
    public int Id;
    public String Title;
    public String BackgroundColorHexStr;
    public String NotifyString;
    public String ImageResourceName;
}
