// Stand-in for the ArcGIS Runtime's LocationDisplay: reads the device's last known position from
// Android's LocationManager once started; no location symbol is drawn and the map is never panned.
package com.esri.arcgisruntime.mapping.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The device location of a map view.
 */
public class LocationDisplay {

    /**
     * How the map follows the location; the stand-in never follows it.
     */
    public enum AutoPanMode {
        OFF
    }

    /**
     * Told when the location source starts, or fails to start.
     */
    public interface DataSourceStatusChangedListener {
        void onStatusChanged(DataSourceStatusChangedEvent dataSourceStatusChangedEvent);
    }

    /**
     * The location source has started, or failed to start with an error.
     */
    public static class DataSourceStatusChangedEvent {

        private final boolean mStarted;
        private final Throwable mError;

        DataSourceStatusChangedEvent(boolean started, Throwable error) {
            mStarted = started;
            mError = error;
        }

        public boolean isStarted() {
            return mStarted;
        }

        /**
         * Why the source failed to start, or null.
         */
        public Throwable getError() {
            return mError;
        }
    }

    /**
     * A reading of the location source.
     */
    public static class Location {

        private final Point mPosition;

        Location(Point position) {
            mPosition = position;
        }

        /**
         * Longitude and latitude in WGS 84.
         */
        public Point getPosition() {
            return mPosition;
        }
    }

    private final Context mContext;
    private final List<DataSourceStatusChangedListener> mListeners =
            new ArrayList<DataSourceStatusChangedListener>();
    private AutoPanMode mAutoPanMode = AutoPanMode.OFF;
    private boolean mStarted;

    LocationDisplay(Context context) {
        mContext = context;
    }

    public void setAutoPanMode(AutoPanMode autoPanMode) {
        mAutoPanMode = autoPanMode;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void addDataSourceStatusChangedListener(DataSourceStatusChangedListener listener) {
        mListeners.add(listener);
    }

    /**
     * Starts when the app holds a location permission; else it fails with a SecurityException.
     * Listeners are told either way.
     */
    public void startAsync() {
        Throwable error = null;
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mStarted = true;
        } else {
            error = new SecurityException("No location permission");
        }
        DataSourceStatusChangedEvent event = new DataSourceStatusChangedEvent(mStarted, error);
        for (DataSourceStatusChangedListener listener : new ArrayList<DataSourceStatusChangedListener>(mListeners)) {
            listener.onStatusChanged(event);
        }
    }

    public void stop() {
        mStarted = false;
    }

    /**
     * The last known GPS (else network) position once started; null before that or without a fix.
     */
    public Location getLocation() {
        android.location.Location fix = null;
        if (mStarted) {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            try {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (fix == null) {
                    fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                fix = null;
            }
        }
        return fix == null ? null
                : new Location(new Point(fix.getLongitude(), fix.getLatitude(), SpatialReference.create(4326)));
    }
}
