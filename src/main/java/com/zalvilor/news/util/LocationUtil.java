/*
 * IntentService that fetches one GPS fix and reverse-geocodes it over HTTP, only logging the
 * reply. onHandleIntent runs requestLocation on the service's worker thread. With fine-location
 * permission it seeds lastLocation from the last known GPS fix and registers for updates;
 * otherwise it shows a rationale dialog or asks for permission through the Activity held in
 * activityRef. Each update is weighed by isBetterLocation, and once a fix is held the listener is
 * removed and requestAddress starts a GeocodeTask thread. lastLocation is shared by
 * requestLocation and the location callbacks.
 */
package com.zalvilor.news.util;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LocationUtil extends IntentService implements LocationListener,android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Held weakly so the service does not keep the Activity alive; getActivity returns null once
     * it has been collected.
     */
    private WeakReference<Activity> activityRef;
    private Logger logger = Logger.withTag("location");
    /**
     * Best fix so far. It may stay null if there is no last known GPS fix and no update arrives.
     */
    private Location lastLocation;
    /**
     * Worker thread that makes one GET request and delivers the whole response body as a String
     * under code 10000.
     */
    private static class GeocodeTask extends Thread {
        private ResponseCallback listener;
        private String url;
        private Logger logger = Logger.withTag("location");

        public GeocodeTask(double latitude, double longitude, ResponseCallback listener) {
            this.listener = listener;
            // The coordinates go into the query in latitude,longitude order, in double's default
            // string form.
            url = "https://restapi.amap.com/v3/geocode/regeo?output=json&location="+latitude+","
                    +longitude+"&key=YOUR_AMAP_KEY&extensions=all";
            logger.verbose("parse address -> " + url);
        }

        @Override
        public void run() {
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStreamReader reader;

                reader = new InputStreamReader(connection.getInputStream());
                StringBuilder sb = new StringBuilder();

                // Reads in 100-char chunks until -1 marks the end; the reader uses the platform
                // default charset.
                int count = -1;
                char[] buffer = new char[100];
                while ((count = reader.read(buffer,0,buffer.length)) != -1){
                    sb.append(buffer,0,count);
                }

                // The listener runs on this worker thread, not on the main thread.
                listener.onResponse(new Response(10000,sb.toString()));
            } catch (MalformedURLException e) {
                // Failures are only printed, and the listener is not called at all.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        logger.verbose("location changed");
        // With no fix yet, isBetterLocation accepts anything, so the first update is always kept.
        if (isBetterLocation(location,lastLocation)){
            lastLocation = location;
        }
        // After any update lastLocation is never null here, so the first callback always removes
        // the listener and geocodes: one fix per request.
        if (lastLocation != null) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                manager.removeUpdates(this);
                logger.verbose("location listener removed");
            } catch (SecurityException se) {
                // If the permission was revoked in the meantime the removal fails, but geocoding
                // still goes ahead.
                logger.info(se.getLocalizedMessage());
            }
            requestAddress();
        }
    }

    /**
     * Callback that fires when the status of the provider changes.
     * @param provider provider
     * @param status status
     * @param extras extras
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        logger.verbose(String.format("provider -> %s ,statusChanged -> %s", provider, getStatusName(status)));
    }

    /**
     * Callback that fires when the provider is enabled.
     * @param provider provider
     */
    @Override
    public void onProviderEnabled(String provider) {
        logger.verbose(String.format("provider -> %s enabled", provider));
    }

    /**
     * Callback that fires when the provider is disabled.
     * @param provider provider
     */
    @Override
    public void onProviderDisabled(String provider) {
        logger.verbose(String.format("provider -> %s disabled", provider));
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Starts as true so that any location beats a missing current fix.
        boolean rt = true;
        if (currentBestLocation != null) {
            final int TWO_SECONDS = 2000;
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a new fix at 10000 ms and an old one at 7000 give a delta of 3000, over
            // 2000, so the new one wins outright. If the new one is at 4000 instead, the delta is
            // -3000 and it loses outright.
            boolean isSignificantlyNewer = timeDelta > TWO_SECONDS;
            boolean isSignificantlyOlder = timeDelta < -TWO_SECONDS;
            boolean isNewer = timeDelta > 0;
            if (isSignificantlyNewer) {
                return true;
            } else if (isSignificantlyOlder) {
                return false;
            }
            // Check whether the new location fix is more or less accurate
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            // Accuracy is a radius in meters, so larger is worse. The int cast truncates, so a 0.5
            // m difference counts as equal.
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            // Being worse by over 200 m rules out even a newer fix from the same provider.
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;
            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = equalProviders(location.getProvider(), currentBestLocation.getProvider());
            // Determine location quality using a combination of timeliness and accuracy
            if (isMoreAccurate) {
                // Example: a fix 1 s newer but 150 m worse passes only if it comes from the same
                // provider; at 250 m worse it is rejected.
                return true;
            } else if (isNewer && !isLessAccurate) {
                return true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                return true;
            }
            // The fix is within two seconds and is neither more accurate nor newer and acceptable,
            // so the current fix is kept.
            rt = false;
        }
        return rt;
    }

    /** Checks whether two providers are the same */
    private boolean equalProviders(String provider1, String provider2) {
        // Null-safe: two null providers count as equal.
        return provider1 == null? provider2 == null:provider1.equals(provider2);
    }

    /**
     * request a network for gps address
     */
    private void requestAddress() {
        // Geocoding runs on its own thread, and the reply is only logged.
        new GeocodeTask(lastLocation.getLatitude(), lastLocation.getLongitude(), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                logger.verbose((String) response.getObj());
            }
        }).start();
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    /**
     * get location and callbacks {@link LocationListener}
     */
    private void requestLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Seeds the best fix, which may be null. A stale value is weighed against fresh
            // updates by isBetterLocation. Updates are then requested with at least 1000 ms and 10
            // m between them.
            lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The service's worker thread has no looper: updates come on the main one.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this, Looper.getMainLooper());
        }else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)){
            // This branch only shows a dialog and makes no permission request, so no location is
            // fetched.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setMessage(R.string.request_permission_access_fine_location)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            });
        }else {
            // Request code 10 is the one onRequestPermissionsResult matches.
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},10);
        }
    }

    /**
     * Handles the result of the location permission request.
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 10:
                // An empty result means the request was cancelled, and it is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    logger.verbose("permission granted");
                    // With the permission granted, this retries from the start and now takes the
                    // first branch.
                    requestLocation();
                }else {
                    logger.info("permission denied");
                }
                break;
        }

    }

    /**
     * @param status One of the LocationProvider status values
     * @return name of status
     */
    public String getStatusName(int status){
        // Unknown status values give an empty string.
        String result = "";
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                result = "OUT_OF_SERVICE";
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                result = "TEMPORARILY_UNAVAILABLE";
                break;
            case LocationProvider.AVAILABLE:
                result = "AVAILABLE";
                break;
        }
        return result;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread.
        requestLocation();
    }

    public LocationUtil() {
        super(null);
    }
}
