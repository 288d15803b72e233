/*
 * News item with an int Id and text fields for DateTimePersian, image, source, body, url and
 * title.
 */
package com.alvetix.iranmobileinsurance.model;

public class PublicNewsInfo {
    public int Id;
    public String DateTimePersian;
    public String ImageUrl;
    public String NewsSrc;
    public String NewsText;
    public String NewsUrl;
    public String Title;
}
