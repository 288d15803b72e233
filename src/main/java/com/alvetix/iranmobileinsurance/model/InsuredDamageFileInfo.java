/*
 * Damage file record for an insured person, with file type, contract number, national codes, names
 * and HCP details, and the money amounts held as doubles.
 */
package com.alvetix.iranmobileinsurance.model;

public class InsuredDamageFileInfo {
    public String damageFileType;
    public String contractNumber;
    public String nationalCode;
    public String firstName;
    public String lastName;
    public double payableAmount;
    public double franchiseAmount;
    public double confirmedAmount;
    public double firstInsurerAmount;
    public double nonInsuredExpAmount;
    public double ceilingRemindAmount;
    public double extraCeilingAmount;
    public String expDate;
    public String obligationName;
    /**
     * expenseDate is a long while expDate is a String, so the two dates use different
     * representations.
     */
    public long expenseDate;
    public String hcpCode;
    public String hcpName;
    public String mainNationalCode;

}
