/*
 * One policy entry with its number, type code and type name, and issue, start and end dates as
 * strings.
 */
package com.alvetix.iranmobileinsurance.model;

public class ProfileResponseInfo {
    public String policyNumber;
    public String policyType;
    public String policyTypeName;
    public String issueDate;
    public String startDate;
    public String endDate;
}
