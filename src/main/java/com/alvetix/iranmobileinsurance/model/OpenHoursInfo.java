/*
 * Daily availability info: IsAvailableToday is an int, and FromHour and ToHour are strings.
 */
package com.alvetix.iranmobileinsurance.model;

public class OpenHoursInfo {
    public int IsAvailableToday;
    public String FromHour;
    public String ToHour;
}
