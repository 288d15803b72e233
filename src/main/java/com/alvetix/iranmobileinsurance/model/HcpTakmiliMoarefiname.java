/*
 * HcpTakmiliMoarefiname entry keyed by contractId, with price kept as text alongside status and
 * issue date.
 */
package com.alvetix.iranmobileinsurance.model;

public class HcpTakmiliMoarefiname {
    public String contractId;
    public String name;
    public String reference;
    public String price;
    public String status;
    public String issueDate;
}
