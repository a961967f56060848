// Stand-in for the Baidu location SDK, which can't be had here: the options are kept, and only
// the GPS switch matters to the stand-in client.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setServiceName(String serviceName) {
    }

    /**
     * Ignored; the SDK gives a city only for "all".
     */
    public void setAddrType(String addrType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void disableCache(boolean disable) {
    }
}
