/*
 * Cover entry keyed by contractId, with a name, a description, an integer used value and a double
 * franchise.
 */
package com.alvetix.iranmobileinsurance.model;

public class HcpTakmiliCover {
    public String contractId;
    public String name;
    public String desc;
    public int used;
    public double franchise;
}
