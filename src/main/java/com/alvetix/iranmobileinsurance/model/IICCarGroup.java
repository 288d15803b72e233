/*
 * Car group row stored via the ORM Entity, with a name, a code and a sysid.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class IICCarGroup extends Entity {
    public int id;
    public String name;
    public String code;
    public int sysid;
}
