/*
 * Vehicle type row stored via the ORM Entity, holding name, code, a groupcode string and a sysid.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class IICCarVehicleType extends Entity {
    public int id;
    public String name;
    public String code;
    public String groupcode;
    public int sysid;
}
