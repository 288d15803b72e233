/*
 * Nests one car rate request under a single field named request.
 */
package com.alvetix.iranmobileinsurance.model;

public class IICCarWrappedRequest {
    public IICCarRateRequest request;
}
