/*
 * Car discount row stored via the ORM Entity, with name, code, sysid, an int getvalue and an int
 * isselected.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class IICCarDiscount extends Entity {
    public int id;
    public String name;
    public String code;
    public int sysid;
    public int getvalue;
    public int isselected;
}
