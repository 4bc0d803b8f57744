/*
 * Holds stream-info and cloud display strings, plus boolean flags, as public fields with no
 * behaviour. Strings start as null and flags start as false.
 */
package com.brimelin.homesysvideo;

public class LiveInfoOO implements TypeDefine {

    //info
    public String tvStreamInfoTitle = null;
    public String tvStreamInfoIP = null;
    public String tvStreamInfoVers = null;
    public String tvStreamInfoReso = null;
    public String tvStreamInfoQual = null;
    public String tvStreamInfoAudio = null;
    public String tvStreamInfoTime = null;
    public String tvStreamInfoUser = null;
    public String tvStreamInfoRate = null;

    public String tvCloudRemainTime = null;
    public String tvCloudRemainQuota = null;

    /**
     * Some tr flags share a suffix with a tv string (RemainTime, RemainQuota, IP, Reso);
     * trCloudConnType has no string counterpart.
     */
    public boolean trCloudConnType = false;
    public boolean trCloudRemainTime = false;
    public boolean trCloudRemainQuota = false;


    public boolean trStreamInfoIP = false;
    public boolean trStreamInfoReso = false;

}
