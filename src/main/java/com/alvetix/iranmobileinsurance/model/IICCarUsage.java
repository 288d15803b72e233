/*
 * Car usage row stored via the ORM Entity, holding name, code, a vehicletypecode string and a
 * sysid.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class IICCarUsage extends Entity {
    public int id;
    public String name;
    public String code;
    public String vehicletypecode;
    public int sysid;
}
