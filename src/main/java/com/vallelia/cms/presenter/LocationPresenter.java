/*
 * Wraps a Google Play services client to deliver high-accuracy fused location updates to one
 * LocationListener. After connect(), the client calls onConnected when it connects, and
 * onConnected starts updates through startLocationListener. Each fix then reaches
 * onLocationChanged, which forwards it to the listener. Without a location permission,
 * startLocationListener asks the user for it and returns, so updates begin only once
 * startLocationListener runs again, for example on a later connection. locationSettings,
 * getCurrentLocation and the radius check are helpers used alongside this flow.
 */
package com.vallelia.cms.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public class LocationPresenter implements com.google.android.gms.location.LocationListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Request code passed to requestPermissions; the activity's permission-result callback
     * receives it to tell this request apart.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;
    private GoogleApiClient mGoogleApiClient;
    private Activity mActivity;
    private LocationListener mLocationListener;

    private LocationRequest mLocationRequest;

    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    public LocationPresenter(LocationListener locationListener, Activity activity) {
        this.mLocationListener = locationListener;

        mActivity = activity;
        // Both intervals are in milliseconds, so 10 asks for high-accuracy updates every 10 ms.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10)
                .setFastestInterval(10);

        mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    /**
     * Asks Play services whether the device's location settings satisfy mLocationRequest; the
     * answer arrives through the returned PendingResult.
     */
    public PendingResult<LocationSettingsResult> locationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        return LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    /**
     * Either fine or coarse permission suffices, and with neither null is returned. With a
     * permission, it returns the last known fused location, which can also be null if none is
     * known yet.
     */
    public Location getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationListener();
    }

    public void startLocationListener() {
        if (ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST);
            return;
        }
        // Registers this object as the callback, so fixes come back through onLocationChanged
        // below.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocationListener.onLocationChanged(location);
    }


    /**
     * distanceTo gives metres, so radius is in metres and the test is inclusive. A distance of
     * 99.5 m against a radius of 100 gives true, and 100.5 m gives false. A toast with the
     * distance appears on every call, and any exception, such as one from a null location, leaves
     * the result false.
     */
    public boolean isLocationWIthInRadius(Context context,  Location userCurrentLocation, Location destLocation, int radius){

        boolean isWithInRadius = false;

        try {

            float distance = userCurrentLocation.distanceTo(destLocation);
            Toast.makeText(context,"The distance is"+distance,Toast.LENGTH_SHORT).show();

            if (distance <= radius)
                isWithInRadius = true;
            else
                isWithInRadius = false;

        } catch (Exception e) {

        }
    return isWithInRadius;
}
}
