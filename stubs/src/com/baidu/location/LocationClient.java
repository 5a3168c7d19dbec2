// Stand-in for the Baidu location SDK client, backed by the device: Android's last known location
// and a Geocoder address; listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private Thread mLast;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mGeocoder = new Geocoder(mContext);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * Start locates once. The scan span in the option is never read, so no repeated fixes follow,
     * whereas Baidu's client keeps locating at that interval.
     */
    public void start() {
        mStarted = true;
        locate(mOption.needAddress);
    }

    public void stop() {
        mStarted = false;
    }

    public void requestLocation() {
        if (mStarted) locate(mOption.needAddress);
    }

    public void requestOfflineLocation() {
        if (mStarted) locate(false);
    }

    private void locate(final boolean withAddress) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String p : lm.getProviders(true)) {
                boolean gps = LocationManager.GPS_PROVIDER.equals(p);
                if (gps ? !mOption.openGps || mOption.mode == LocationClientOption.LocationMode.Battery_Saving
                        : mOption.mode == LocationClientOption.LocationMode.Device_Sensors) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return;
        }
        if (best == null) return;
        final double lat = best.getLatitude(), lon = best.getLongitude();
        final Thread prev = mLast;
        mLast = new Thread(new Runnable() {
            @Override
            public void run() {
                String addr = null;
                if (withAddress && Geocoder.isPresent()) {
                    try {
                        List<Address> list = mGeocoder.getFromLocation(lat, lon, 1);
                        if (list != null && !list.isEmpty()) addr = list.get(0).getAddressLine(0);
                    } catch (Exception e) {
                        addr = null;
                    }
                }
                // The coordinates are passed on as Android reports them. The option's coordinate
                // type is ignored, unlike Baidu's client, which converts to the requested type
                // such as gcj02.
                final BDLocation loc = new BDLocation(lat, lon, addr);
                try {
                    if (prev != null) prev.join(); // fixes are reported in the order they were asked for
                } catch (InterruptedException e) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                            l.onReceiveLocation(loc);
                        }
                    }
                });
            }
        });
        mLast.start();
    }
}
