// Stand-in for the Baidu location SDK, which can't be had here: it reads the device's last known
// location from Android's LocationManager and its place from the Geocoder, and hands them to the
// listeners on its own thread, as the SDK does. With no fix it hands nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context context;
    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("LocationClient");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // Only this one request is made; the SDK keeps locating at the scan span set on the
        // option, which is ignored here.
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Hands the last known location to the listeners, off the caller's stack. */
    public int requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = locate();
                if (location != null) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
        // Always 0 here, even before start(); the SDK returns a nonzero code when its service is
        // not started.
        return 0;
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : lm.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) {
                    fix = l;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the location", e);
        }
        if (fix == null) {
            return null;
        }
        String city = null;
        String province = null;
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
                province = addresses.get(0).getAdminArea();
            }
        } catch (IOException e) {
            Log.w(TAG, "No place for the location", e);
        }
        // The coordinates are as Android gives them; unlike the SDK, no conversion to the type
        // passed to setCoorType is done.
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), city, province);
    }
}
