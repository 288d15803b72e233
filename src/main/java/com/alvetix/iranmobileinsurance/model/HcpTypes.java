/*
 * Type row stored via the ORM Entity base class; only typeName, mainTypeId and typeId carry
 * @Expose, so Gson set to exposed-only fields skips id.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;
import com.garralia.ormdroid.Entity;

public class HcpTypes extends Entity {
    public HcpTypes() {
    }
    public int id;
    @Expose
    public String typeName;
    @Expose
    public String mainTypeId;
    @Expose
    public String typeId;
}
