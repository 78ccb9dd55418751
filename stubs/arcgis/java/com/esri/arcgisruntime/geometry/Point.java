// Stand-in for the ArcGIS Runtime's Point: x and y in map units; no projection.
package com.esri.arcgisruntime.geometry;

/**
 * A location in map units.
 */
public class Point extends Geometry {

    private final double mX;
    private final double mY;

    public Point(double x, double y, SpatialReference spatialReference) {
        super(spatialReference);
        mX = x;
        mY = y;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    @Override
    public Envelope getExtent() {
        return new Envelope(mX, mY, mX, mY, getSpatialReference());
    }

    @Override
    double[][][] getRings() {
        return new double[][][]{{{mX, mY}}};
    }
}
