// Stand-in for the ArcGIS Runtime's QueryParameters: the where clause and area of a feature query.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;

/**
 * What a query asks for. Geometry is always returned and never projected, so the return-geometry
 * and output spatial reference settings are only kept.
 */
public class QueryParameters {

    private String mWhereClause;
    private Geometry mGeometry;
    private boolean mReturnGeometry = true;
    private SpatialReference mOutSpatialReference;

    public String getWhereClause() {
        return mWhereClause;
    }

    public void setWhereClause(String whereClause) {
        mWhereClause = whereClause;
    }

    /**
     * The area that matched features must intersect, or null for any place.
     */
    public Geometry getGeometry() {
        return mGeometry;
    }

    public void setGeometry(Geometry geometry) {
        mGeometry = geometry;
    }

    public void setReturnGeometry(boolean returnGeometry) {
        mReturnGeometry = returnGeometry;
    }

    public void setOutSpatialReference(SpatialReference outSpatialReference) {
        mOutSpatialReference = outSpatialReference;
    }
}
