/*
 * City row stored through the ORM library's Entity base class, with zone, city and province names
 * and codes as strings.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;
import com.garralia.ormdroid.Entity;

public class HcpCities extends Entity {
    public HcpCities() {
    }
    public int id;
    @Expose
    public String zoneName;
    @Expose
    public String cityCode;
    @Expose
    public String zoneCode;
    @Expose
    public String provinceCode;
    @Expose
    public String provinceName;
}
