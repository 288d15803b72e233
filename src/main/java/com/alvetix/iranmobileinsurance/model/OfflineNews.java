/*
 * ORM-stored copy of a news item, with the same text fields as PublicNewsInfo and a lowercase id.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class OfflineNews extends Entity {
    public int id;
    public String DateTimePersian;
    public String ImageUrl;
    public String NewsSrc;
    public String NewsText;
    public String NewsUrl;
    public String Title;

    public OfflineNews(){

    }
}
