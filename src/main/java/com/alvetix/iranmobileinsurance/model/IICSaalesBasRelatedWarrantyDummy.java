/*
 * Has the same fields as IICSaalesBasRelatedWarranty plus an exposed idStr2; id and name lack
 * @Expose, so Gson set to exposed-only fields omits them.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;
import com.garralia.ormdroid.Entity;

public class IICSaalesBasRelatedWarrantyDummy extends Entity {
    public int id;
    @Expose
    public String idStr2;
    @Expose
    public String idStr;
    public String name;
    @Expose
    public String mali;
    @Expose
    public String jani;
}
