/*
 * Inputs for a premium rate request.
 */
package com.alvetix.iranmobileinsurance.model;

public class IICSaalesRatePremiumRequest {

    /**
     * Tickets, device data and dates are strings, so dates keep whatever text format the caller
     * supplies.
     */
    public String userTicket,appTicket,imei,appVersion,startDate, custodyFrom, custodyTo, releaseDate, prePolicyExpirationDate;
    /**
     * Numeric choices and damage counts default to 0 when unset, and the flags below default to
     * false.
     */
    public int durationTypeId,duration,usageTypeId, subGroupingId, model, relatedWarrantyId, driverWarrantyId, driverDamageCount, financialDamageCount, bodyDamageCount, noDamageCount, noDamagDriverCount;
    public boolean auction,transitFlag,hasPrePolicy,trailer,vehicle0km;
}
