/*
 * Nests one premium rate request under a single field named request.
 */
package com.alvetix.iranmobileinsurance.model;

public class IICSaalesWrappedRequest {
    public IICSaalesRatePremiumRequest request;
}
