/*
 * Car cover row stored via the ORM Entity base class; isselected is an int rather than a boolean.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class IICCarCover extends Entity {
    public int id;
    public String name;
    public String code;
    public int sysid;
    public int isselected;
}
