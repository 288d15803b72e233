/*
 * One HcpTakmili contract, with an id, a type name, a name, and start and end dates as strings.
 */
package com.alvetix.iranmobileinsurance.model;

public class HcpTakmiliContract {
    public String contractId;
    public String typeName;
    public String name;
    public String startDate;
    public String endDate;
}
