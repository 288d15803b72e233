/*
 * ORM-stored row holding name, useTypeId and subGroupId, all exposed to Gson, while id is not.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;
import com.garralia.ormdroid.Entity;

public class IICSaalesBasUseType extends Entity {
    public IICSaalesBasUseType() {
    }
    public int id;
    @Expose
    public String name;
    @Expose
    public String useTypeId;
    @Expose
    public String subGroupId;
}
