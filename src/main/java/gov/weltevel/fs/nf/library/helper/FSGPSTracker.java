package gov.weltevel.fs.nf.library.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Device location, read once when the tracker is made: the last known location of the GPS
 * provider, else of the network provider, taking only enabled providers.
 */
public class FSGPSTracker {

    private static final String TAG = "FSGPSTracker";

    private final Context mContext;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public FSGPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    /**
     * Missing location permission or no known location leaves canGetLocation false.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
            if (location != null) {
                canGetLocation = true;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission", e);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * True when a location was found.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * Tells the user that the location is not available, with a button to the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Location settings")
                .setMessage("Your location is not available. Do you want to go to the location settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
