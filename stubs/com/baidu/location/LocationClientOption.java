package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (not served): the request settings a
 * LocationClient reads. A scan span of 1000 ms or more repeats the report at that interval; a
 * shorter one reports once. Without setIsNeedAddress(true) a fix carries no city or address. The
 * address type and coordinate system are taken and ignored: the fix is the one its settings give.
 */
public class LocationClientOption {

    boolean isNeedAddress;
    int scanSpan;

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
