/*
 * ORM-stored row in which only driverwarranty and idStr carry @Expose, so Gson set to exposed-only
 * fields leaves id and name out.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;
import com.garralia.ormdroid.Entity;

public class IICSaalesBasDriverWarranty extends Entity {
    public int id;
    @Expose
    public String driverwarranty;
    @Expose
    public String idStr;
    public String name;
}
