/*
 * Premium result with the payable amount, no-damage discount percent and amount, and tax, delay
 * and toll amounts, all held as int.
 */
package com.alvetix.iranmobileinsurance.model;

public class IICSaalesRatePremiumResponse {
    public int payableAmount;
    public int noDamageDiscountpercent;
    public int noDamageDiscountAmount;
    public int healthTaxAmount;
    public int vatAmount;
    public int delayAmount;
    public int tollAmount;

}
