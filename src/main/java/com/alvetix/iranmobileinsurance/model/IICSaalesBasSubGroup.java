/*
 * ORM-stored row with exposed idStr and name strings; the int id has no @Expose.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;
import com.garralia.ormdroid.Entity;

public class IICSaalesBasSubGroup extends Entity {
    public int id;
    @Expose
    public String idStr;
    @Expose
    public String name;
}
