// Stand-in for the ArcGIS Runtime's SpatialReference: only a well-known id; nothing is projected.
package com.esri.arcgisruntime.geometry;

/**
 * The coordinate system that a geometry's coordinates are in, named by its well-known id.
 */
public final class SpatialReference {

    private final int mWkid;

    private SpatialReference(int wkid) {
        mWkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }
}
