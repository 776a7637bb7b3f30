package gov.mellatro.locator.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets one location fix from the enabled GPS and network providers. The first fix goes to
 * gotLocation; when none comes within the timeout, the newest last-known location of those
 * providers goes there instead, or null when there is none.
 */
public class MyLocation {
    private static final long TIMEOUT_MS = 20000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private LocationResult mLocationResult;
    private boolean mGpsEnabled;
    private boolean mNetworkEnabled;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mHandler.removeCallbacks(mGetLastLocation);
            mLocationManager.removeUpdates(this);
            mLocationResult.gotLocation(location);
        }
    };

    private final Runnable mGetLastLocation = new Runnable() {
        public void run() {
            mLocationManager.removeUpdates(mListener);
            Location newest = null;
            if (mGpsEnabled) {
                newest = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (mNetworkEnabled) {
                Location network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (newest == null || (network != null && network.getTime() > newest.getTime())) {
                    newest = network;
                }
            }
            mLocationResult.gotLocation(newest);
        }
    };

    public void getLocation(Context context, LocationResult result) {
        mLocationResult = result;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (mGpsEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener);
        }
        if (mNetworkEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener);
        }
        mHandler.postDelayed(mGetLastLocation, TIMEOUT_MS);
    }
}
