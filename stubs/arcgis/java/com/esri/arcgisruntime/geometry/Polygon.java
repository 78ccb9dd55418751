// Stand-in for the ArcGIS Runtime's Polygon: rings of vertices in map units; no projection and no
// rendering.
package com.esri.arcgisruntime.geometry;

/**
 * An area bounded by one or more rings; holes are rings inside others (even-odd rule).
 */
public class Polygon extends Geometry {

    private final double[][][] mRings;

    /**
     * Each ring is an array of [x, y] vertices.
     */
    public Polygon(double[][][] rings, SpatialReference spatialReference) {
        super(spatialReference);
        mRings = rings;
    }

    @Override
    public Envelope getExtent() {
        double xmin = Double.POSITIVE_INFINITY;
        double ymin = Double.POSITIVE_INFINITY;
        double xmax = Double.NEGATIVE_INFINITY;
        double ymax = Double.NEGATIVE_INFINITY;
        for (double[][] ring : mRings) {
            for (double[] v : ring) {
                xmin = Math.min(xmin, v[0]);
                ymin = Math.min(ymin, v[1]);
                xmax = Math.max(xmax, v[0]);
                ymax = Math.max(ymax, v[1]);
            }
        }
        return new Envelope(xmin, ymin, xmax, ymax, getSpatialReference());
    }

    @Override
    double[][][] getRings() {
        return mRings;
    }
}
