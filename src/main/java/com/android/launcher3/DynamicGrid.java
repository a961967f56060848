/*
 * Builds one DeviceProfile from the display sizes when created and always hands out that same
 * instance, so its sizes stay as first computed.
 */
package com.android.launcher3;

import android.content.Context;

/**
 * Holds the device profile built from the display's sizes.
 */
public class DynamicGrid {
    private final DeviceProfile mProfile;

    DynamicGrid(Context context, int minWidthPx, int widthPx, int heightPx,
            int availableWidthPx, int availableHeightPx) {
        mProfile = new DeviceProfile(context, minWidthPx, widthPx, heightPx,
                availableWidthPx, availableHeightPx);
    }

    public DeviceProfile getDeviceProfile() {
        return mProfile;
    }

    public int getAvailableWidthPx() {
        // Forwards the profile's field.
        return mProfile.availableWidthPx;
    }
}
