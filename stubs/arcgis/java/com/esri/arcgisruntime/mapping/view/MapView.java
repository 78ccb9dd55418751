// Stand-in for the ArcGIS Runtime's MapView: an empty FrameLayout that keeps what part of the map
// it shows (centre and map units per pixel), answers scale, visible area and screen-to-map
// questions from that, and reports draw status and scale changes; no rendering.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of a map. Map units are taken as metres for the scale (1:scale).
 *
 * A "draw" is posted to the view's thread whenever the map, the view's size or the viewpoint
 * changes; it happens once the map has loaded, the view has a size and the view is not paused,
 * and tells the draw-status listeners IN_PROGRESS then COMPLETED. The first draw shows the
 * viewpoint asked for before it, else the map's initial viewpoint.
 */
public class MapView extends FrameLayout {

    private static final double METRES_PER_INCH = 0.0254;

    private final List<DrawStatusChangedListener> mDrawStatusChangedListeners =
            new ArrayList<DrawStatusChangedListener>();
    private final List<MapScaleChangedListener> mMapScaleChangedListeners =
            new ArrayList<MapScaleChangedListener>();
    private ArcGISMap mMap;
    private LocationDisplay mLocationDisplay;
    private double mCenterX = Double.NaN;
    private double mCenterY = Double.NaN;
    private double mUnitsPerPixel = Double.NaN;
    private Viewpoint mPendingViewpoint;
    private double mPendingPadding;
    private boolean mPaused;
    private boolean mDrawPosted;

    private final Runnable mDraw = new Runnable() {
        @Override
        public void run() {
            mDrawPosted = false;
            drawMap();
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcGISMap getMap() {
        return mMap;
    }

    /**
     * Shows the map once it has loaded (loading it is up to the caller).
     */
    public void setMap(ArcGISMap map) {
        mMap = map;
        map.addDoneLoadingListener(new Runnable() {
            @Override
            public void run() {
                requestDraw();
            }
        });
    }

    public void addDrawStatusChangedListener(DrawStatusChangedListener listener) {
        mDrawStatusChangedListeners.add(listener);
    }

    public void removeDrawStatusChangedListener(DrawStatusChangedListener listener) {
        mDrawStatusChangedListeners.remove(listener);
    }

    public void addMapScaleChangedListener(MapScaleChangedListener listener) {
        mMapScaleChangedListeners.add(listener);
    }

    /**
     * The scale (1:scale) of the view, or NaN before the first draw.
     */
    public double getMapScale() {
        return mUnitsPerPixel * getResources().getDisplayMetrics().densityDpi / METRES_PER_INCH;
    }

    public double getUnitsPerDensityIndependentPixel() {
        return mUnitsPerPixel * getResources().getDisplayMetrics().density;
    }

    /**
     * The rectangle that the view shows, or null before the first draw.
     */
    public Polygon getVisibleArea() {
        if (Double.isNaN(mUnitsPerPixel)) {
            return null;
        }
        double halfWidth = getWidth() * mUnitsPerPixel / 2;
        double halfHeight = getHeight() * mUnitsPerPixel / 2;
        double[][] ring = {{mCenterX - halfWidth, mCenterY - halfHeight}, {mCenterX - halfWidth, mCenterY + halfHeight},
                {mCenterX + halfWidth, mCenterY + halfHeight}, {mCenterX + halfWidth, mCenterY - halfHeight}};
        return new Polygon(new double[][][]{ring}, mMap == null ? null : mMap.getSpatialReference());
    }

    /**
     * The map location under a screen pixel, or null before the first draw.
     */
    public Point screenToLocation(android.graphics.Point screenPoint) {
        if (Double.isNaN(mUnitsPerPixel)) {
            return null;
        }
        return new Point(mCenterX + (screenPoint.x - getWidth() / 2.0) * mUnitsPerPixel,
                mCenterY - (screenPoint.y - getHeight() / 2.0) * mUnitsPerPixel,
                mMap == null ? null : mMap.getSpatialReference());
    }

    public void setViewpoint(Viewpoint viewpoint) {
        show(viewpoint, 0);
    }

    /**
     * Fits the geometry's extent in the view, leaving the padding (dp) free on every side.
     */
    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry geometry, double padding) {
        return show(new Viewpoint(geometry), padding);
    }

    /**
     * Centres on the point, keeping the scale.
     */
    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center) {
        return show(new Viewpoint(center, getMapScale()), 0);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center, double scale) {
        return show(new Viewpoint(center, scale), 0);
    }

    public LocationDisplay getLocationDisplay() {
        if (mLocationDisplay == null) {
            mLocationDisplay = new LocationDisplay(getContext());
        }
        return mLocationDisplay;
    }

    /**
     * Holds draws until resume.
     */
    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        requestDraw();
    }

    /**
     * Stops drawing for good.
     */
    public void dispose() {
        mPaused = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestDraw();
    }

    /**
     * Applies the viewpoint now when the view has a size, else keeps it for the first draw.
     */
    private ListenableFuture<Boolean> show(Viewpoint viewpoint, double padding) {
        if (getWidth() == 0 || getHeight() == 0) {
            mPendingViewpoint = viewpoint;
            mPendingPadding = padding;
        } else {
            apply(viewpoint, padding);
            requestDraw();
        }
        return ListenableFuture.completed(Boolean.TRUE);
    }

    private void apply(Viewpoint viewpoint, double padding) {
        Envelope extent = viewpoint.getTargetGeometry().getExtent();
        double unitsPerPixel = mUnitsPerPixel;
        if (!Double.isNaN(viewpoint.getTargetScale())) {
            unitsPerPixel = viewpoint.getTargetScale() * METRES_PER_INCH
                    / getResources().getDisplayMetrics().densityDpi;
        } else if (extent.getXMax() > extent.getXMin() || extent.getYMax() > extent.getYMin()) {
            double pad = 2 * padding * getResources().getDisplayMetrics().density;
            unitsPerPixel = Math.max((extent.getXMax() - extent.getXMin()) / Math.max(1, getWidth() - pad),
                    (extent.getYMax() - extent.getYMin()) / Math.max(1, getHeight() - pad));
        }
        mCenterX = (extent.getXMin() + extent.getXMax()) / 2;
        mCenterY = (extent.getYMin() + extent.getYMax()) / 2;
        if (Double.isNaN(unitsPerPixel)) {
            // a point with no scale yet: one map unit per pixel
            unitsPerPixel = 1;
        }
        if (unitsPerPixel != mUnitsPerPixel) {
            mUnitsPerPixel = unitsPerPixel;
            MapScaleChangedEvent event = new MapScaleChangedEvent(this);
            for (MapScaleChangedListener listener : new ArrayList<MapScaleChangedListener>(mMapScaleChangedListeners)) {
                listener.mapScaleChanged(event);
            }
        }
    }

    private void requestDraw() {
        if (!mDrawPosted) {
            mDrawPosted = true;
            post(mDraw);
        }
    }

    private void drawMap() {
        if (mPaused || mMap == null || mMap.getLoadStatus() != LoadStatus.LOADED
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mPendingViewpoint != null) {
            apply(mPendingViewpoint, mPendingPadding);
            mPendingViewpoint = null;
        } else if (Double.isNaN(mUnitsPerPixel) && mMap.getInitialViewpoint() != null) {
            apply(mMap.getInitialViewpoint(), 0);
        }
        for (DrawStatus status : DrawStatus.values()) {
            DrawStatusChangedEvent event = new DrawStatusChangedEvent(this, status);
            for (DrawStatusChangedListener listener
                    : new ArrayList<DrawStatusChangedListener>(mDrawStatusChangedListeners)) {
                listener.drawStatusChanged(event);
            }
        }
    }
}
