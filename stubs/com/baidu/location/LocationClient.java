/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served): hands on the fixes of
 * Android's LocationManager (GPS when the option opens it, else the network provider) every scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The Baidu SDK treats a scan span under 1000 ms as a single fix; here it is only the
        // minimum time between fixes, and updates keep coming until stop.
        manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, fixes, Looper.getMainLooper());
    }

    public void stop() {
        manager.removeUpdates(fixes);
    }
}
