/*
 * Result record for one Hcp entry, holding its name, type, speciality, contact details, location
 * and start and end dates as strings.
 */
package com.alvetix.iranmobileinsurance.model;

public class HcpResponse {
    public String address;
    public String specialityName;
    public String website;
    public String tel;
    public String zone;
    public String province;
    public String admissionWard;
    public String city;
    public String hcpName;
    public String hcpType;
    public String hcpStartDate;
    public String hcpEndDate;
    /**
     * This is the only boolean in the record; every other field is a String.
     */
    public boolean IILFlag;
}
