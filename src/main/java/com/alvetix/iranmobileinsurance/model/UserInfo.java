/*
 * User and device record in which every field has @Expose, so a Gson set to exposed-only fields
 * still writes all of them.
 */
package com.alvetix.iranmobileinsurance.model;

import com.google.gson.annotations.Expose;

public class UserInfo {
    public UserInfo(){

    }
    @Expose public String Id;
    @Expose public String Ticket;
    @Expose public String Name;
    @Expose public String AppVersion;
    @Expose public String OSVersion;
    @Expose public String PhoneModel;
    @Expose public String Imei;
    @Expose public String Phone;
    @Expose public int resultCode;
}
