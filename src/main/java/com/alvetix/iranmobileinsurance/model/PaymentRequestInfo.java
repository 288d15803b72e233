/*
 * Payment request with an id, a name, the agent's phone and coordinates as doubles, an int
 * RefCode, and a status with its description.
 */
package com.alvetix.iranmobileinsurance.model;

public class PaymentRequestInfo {
    public PaymentRequestInfo(){

    }

    public String  Id;
    public String  Name;
    public String  AgentPhone;
    public double AgentLat;
    public double AgentLng;
    public int RefCode;
    public String  Status;
    public String  StatusDesc;
}
