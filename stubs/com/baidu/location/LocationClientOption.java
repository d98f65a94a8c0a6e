package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (not served): the request settings a
 * LocationClient reads. A scan span of 1000 ms or more repeats the report at that interval; a
 * shorter one reports once. Without setIsNeedAddress(true) a fix carries no city or address.
 */
public class LocationClientOption {

    String addrType;
    String coorType;
    boolean isNeedAddress;
    int scanSpan;

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
