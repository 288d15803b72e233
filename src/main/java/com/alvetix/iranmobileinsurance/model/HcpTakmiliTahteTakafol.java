/*
 * Person entry with relation, name, nCode, status and startCovering, all kept as strings.
 */
package com.alvetix.iranmobileinsurance.model;

public class HcpTakmiliTahteTakafol {
    public String relation;
    public String name;
    public String nCode;
    public String status;
    public String startCovering;
}
