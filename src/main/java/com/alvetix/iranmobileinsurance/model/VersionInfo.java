/*
 * Version check result with the version code, name, date, file name and download url, plus flags
 * for a newer version, a new message and a forced install.
 */
package com.alvetix.iranmobileinsurance.model;

public class VersionInfo {
    public VersionInfo(){}

    public int versionCode;
    public String versionName;
    public String versionDate;
    public String fileName;
    public boolean isNewer;
    public boolean hasNewMessage;
    public String downloadUrl;
    public boolean isForcedToInstall;

}
