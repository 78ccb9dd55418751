// Stand-in for the ArcGIS Runtime's Geometry: the base of points, envelopes and polygons in map
// units, read from web-map JSON; no projection and no rendering.
package com.esri.arcgisruntime.geometry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shape in map units, tagged with its spatial reference.
 */
public abstract class Geometry {

    private final SpatialReference mSpatialReference;

    Geometry(SpatialReference spatialReference) {
        mSpatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return mSpatialReference;
    }

    /**
     * The bounding box of the shape.
     */
    public abstract Envelope getExtent();

    /**
     * The shape as rings of [x, y] vertices: one ring of one vertex for a point.
     */
    abstract double[][][] getRings();

    /**
     * Reads {"x":..,"y":..} as a point, {"rings":[[[x,y],...],...]} as a polygon and
     * {"xmin":..,"ymin":..,"xmax":..,"ymax":..} as an envelope. Null gives null.
     */
    public static Geometry fromJson(JSONObject json, SpatialReference spatialReference)
            throws JSONException {
        if (json == null) {
            return null;
        }
        if (json.has("x")) {
            return new Point(json.getDouble("x"), json.getDouble("y"), spatialReference);
        }
        if (json.has("xmin")) {
            return new Envelope(json.getDouble("xmin"), json.getDouble("ymin"),
                    json.getDouble("xmax"), json.getDouble("ymax"), spatialReference);
        }
        JSONArray rings = json.getJSONArray("rings");
        double[][][] parts = new double[rings.length()][][];
        for (int r = 0; r < parts.length; r++) {
            JSONArray ring = rings.getJSONArray(r);
            parts[r] = new double[ring.length()][];
            for (int v = 0; v < ring.length(); v++) {
                JSONArray vertex = ring.getJSONArray(v);
                parts[r][v] = new double[]{vertex.getDouble(0), vertex.getDouble(1)};
            }
        }
        return new Polygon(parts, spatialReference);
    }
}
