/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served): how a
 * LocationClient asks for fixes.
 */
package com.baidu.location;

public class LocationClientOption {

    String coorType;
    int scanSpan;
    boolean openGps;
    int wifiCacheTimeOut;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setWifiCacheTimeOut(int wifiCacheTimeOut) {
        this.wifiCacheTimeOut = wifiCacheTimeOut;
    }
}
