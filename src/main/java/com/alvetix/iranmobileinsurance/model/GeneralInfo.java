/*
 * A generic record holding an Id, a description and a HashData string.
 */
package com.alvetix.iranmobileinsurance.model;

public class GeneralInfo {
    public GeneralInfo(){

    }

    public String Id;
    public String Desc;
    public String HashData;
}
