/*
 * Requests network-provider location updates and writes each fix into the shared
 * CommonModule.location string. Calls must go initLocation, then startLocation, then stopLocation,
 * then destroyLocation. startLocation and stopLocation do nothing before init or after destroy,
 * and destroy itself does not remove the listener.
 */
package com.ralrolix.calltapp.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ralrolix.calltapp.react.module.CommonModule;

/**
 * 定位工具类：定位结果保存到 CommonModule.location（"纬度,经度"）
 */
public class LocationUtil {

    private static final String TAG = "LocationUtil_TAG";

    private Context context;
    private LocationManager locationManager;

    /**
     * A single listener instance lets stopLocation remove exactly the one that was registered. A
     * fix at latitude 39.9 and longitude 116.4 is stored as "39.9,116.4".
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            CommonModule.location = location.getLatitude() + "," + location.getLongitude();
            Log.d(TAG, "onLocationChanged: " + CommonModule.location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public void initLocation(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocation() {
        if (locationManager == null) return;
        // Only the coarse permission is checked, which is the one the network provider needs;
        // without it no updates are requested.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "startLocation: 没有定位权限");
            return;
        }
        // The system is asked for updates no more often than every 60 000 ms and 10 metres of
        // movement.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 10, locationListener);
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public void destroyLocation() {
        locationManager = null;
        context = null;
    }
}
