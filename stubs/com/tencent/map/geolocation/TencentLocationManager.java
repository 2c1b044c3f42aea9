/*
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationManager (not served):
 * hands on the GPS fixes of Android's LocationManager at the request's interval.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager manager;
    private final Map<TencentLocationListener, LocationListener> requests = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener fixes = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                listener.onLocationChanged(new TencentLocation() {
                    @Override
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return location.getLongitude();
                    }
                }, TencentLocation.ERROR_OK, "OK");
            }
        };
        requests.put(listener, fixes);
        // GPS only here, while the Tencent SDK also locates by network.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(request.interval, 0), 0, fixes,
                Looper.getMainLooper());
        // Always 0, the Tencent SDK's success code, even where that SDK would return a nonzero
        // error code.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener fixes = requests.remove(listener);
        if (fixes != null) {
            manager.removeUpdates(fixes);
        }
    }
}
