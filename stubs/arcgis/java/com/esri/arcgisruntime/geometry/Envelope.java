// Stand-in for the ArcGIS Runtime's Envelope: an axis-aligned box in map units; no projection.
package com.esri.arcgisruntime.geometry;

/**
 * A box given by its corners; the corners are put in order, so xmin is never above xmax.
 */
public class Envelope extends Geometry {

    private final double mXMin;
    private final double mYMin;
    private final double mXMax;
    private final double mYMax;

    public Envelope(double x1, double y1, double x2, double y2, SpatialReference spatialReference) {
        super(spatialReference);
        mXMin = Math.min(x1, x2);
        mYMin = Math.min(y1, y2);
        mXMax = Math.max(x1, x2);
        mYMax = Math.max(y1, y2);
    }

    public double getXMin() {
        return mXMin;
    }

    public double getYMin() {
        return mYMin;
    }

    public double getXMax() {
        return mXMax;
    }

    public double getYMax() {
        return mYMax;
    }

    @Override
    public Envelope getExtent() {
        return this;
    }

    @Override
    double[][][] getRings() {
        return new double[][][]{{{mXMin, mYMin}, {mXMin, mYMax}, {mXMax, mYMax}, {mXMax, mYMin},
                {mXMin, mYMin}}};
    }
}
