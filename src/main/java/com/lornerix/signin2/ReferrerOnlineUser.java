/*
 * Mutable holder for one device's identifiers and its raw attribution text, which ReferrerHelpers
 * keeps as a single shared static instance. Query and Init create it with raw set to null.
 */
package com.lornerix.signin2;

/**
 * 线上用户信息采集
 */
public class ReferrerOnlineUser {

    private String muid;
    private String mac;
    private String androidid;
    /**
     * Stays null until a server reply or installReferrer stores text; jsonAdsData treats null the
     * same as empty.
     */
    private String raw;

    public ReferrerOnlineUser(String muid, String mac, String androidid, String raw) {
        this.muid = muid;
        this.mac = mac;
        this.androidid = androidid;
        this.raw = raw;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidid() {
        return androidid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

}
