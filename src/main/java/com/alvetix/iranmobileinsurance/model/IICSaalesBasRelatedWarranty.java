/*
 * ORM-stored row in which idStr, mali and jani carry @Expose, so Gson set to exposed-only fields
 * skips id and name.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;
import com.garralia.ormdroid.Entity;

public class IICSaalesBasRelatedWarranty extends Entity {
    public int id;
    @Expose
    public String idStr;
    public String name;
    @Expose
    public String mali;
    @Expose
    public String jani;
}
