/*
 * Insured person details as strings: identity, family relation, main insured and policy holder,
 * insurance and contract status, mobile and image.
 */
package com.alvetix.iranmobileinsurance.model;

public class SmartHealthInsuredPersonInformation {
    public SmartHealthInsuredPersonInformation(){

    }

    public String gender;
    public String fatherName;
    public String firstInsuranceComany;
    public String familyRelationType;
    public String mainInsuredName;
    public String policyHolderName;
    public String mainInsuredNationalCode;
    public String insuredStatus;
    public String contractStatus;
    public String contractNumber;
    /**
     * birthDate is the only long field; every other field is a String.
     */
    public long birthDate;
    public String mobile;
    public String insuredImage;
    public String subordinateStatusName;
    public String nationalCode;
    public String firstName;
    public String lastName;
}
