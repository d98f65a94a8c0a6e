package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (not served): one location fix with its
 * coordinates and, when the client was asked for an address, the city and address text.
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    String city;
    String addrStr;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
