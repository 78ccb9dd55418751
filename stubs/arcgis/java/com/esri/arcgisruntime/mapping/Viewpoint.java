// Stand-in for the ArcGIS Runtime's Viewpoint: what a map view should show, as an area or as a
// centre and scale; no rendering.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;

/**
 * A target geometry, fitted to the view when no scale is given.
 */
public class Viewpoint {

    private final Geometry mTargetGeometry;
    private final double mTargetScale;

    /**
     * Shows the whole extent of the geometry.
     */
    public Viewpoint(Geometry targetGeometry) {
        mTargetGeometry = targetGeometry;
        mTargetScale = Double.NaN;
    }

    /**
     * Centres on the point at the scale (1:scale).
     */
    public Viewpoint(Point center, double scale) {
        mTargetGeometry = center;
        mTargetScale = scale;
    }

    public Geometry getTargetGeometry() {
        return mTargetGeometry;
    }

    /**
     * The scale, or NaN when the geometry's extent is to be fitted.
     */
    public double getTargetScale() {
        return mTargetScale;
    }
}
