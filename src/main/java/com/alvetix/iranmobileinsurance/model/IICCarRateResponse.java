/*
 * Car rate result, holding a resultCode and message plus premium, discount, toll, taxes and
 * payable totals, with every amount kept as a String.
 */
package com.alvetix.iranmobileinsurance.model;

public class IICCarRateResponse {
    public String resultCode;
    public String resultMessage;
    public String Premium;
    public String totalDiscount;
    public String toll;
    public String tax;
    public String healthTax;
    public String totalPayableAmount;
    public String installPayableAmount;
}
