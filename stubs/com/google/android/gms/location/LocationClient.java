// Stand-in for Google Play services' LocationClient: connects at once and hands updates on to Android's
// LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private android.location.LocationListener gpsListener;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Calls onConnected at once with a null hint; the real client connects asynchronously.
     */
    public void connect() {
        callbacks.onConnected(null);
    }

    /**
     * Keeps one listener, dropping the earlier one, unlike the real client. Priority and fastest
     * interval are ignored.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        disconnect();
        gpsListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                gpsListener);
    }

    public void disconnect() {
        if (gpsListener != null) {
            locationManager().removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
