// Stand-in for the Baidu location SDK fix: coordinates and the address line.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude, mLongitude;
    private final String mAddrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
