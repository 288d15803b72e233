/*
 * Limited cover row stored via the ORM Entity; it carries an int percent and an int isselected,
 * and has no sysid.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class IICCarLimitedCover extends Entity {
    public int id;
    public String name;
    public String code;
    public int percent;
    public int isselected;
}
