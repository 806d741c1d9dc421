/*
 * Write-mostly holder of app and device identity: each of the seven fields is set one by one, and
 * only token and appkey have getters in this class. Every field is null until its setter runs.
 */
package com.talvirio.sdk.entity;

/**
 * App and device identity sent with requests.
 */
public class KSAppEntity {
    private String platform;
    private String token;
    private String appkey;
    private String appName;
    private String packageName;
    private String mac;
    private String gaid;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
