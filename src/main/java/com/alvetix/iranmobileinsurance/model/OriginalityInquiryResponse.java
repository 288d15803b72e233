/*
 * Inquiry result with the insured name, the policy type, and issue, start and end dates, all as
 * strings.
 */
package com.alvetix.iranmobileinsurance.model;

public class OriginalityInquiryResponse {
    public String insuredName;
    public String policyType;
    public String issueDate;
    public String startDate;
    public String endDate;
}
