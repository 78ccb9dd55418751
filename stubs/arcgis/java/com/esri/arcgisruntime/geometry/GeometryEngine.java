// Stand-in for the ArcGIS Runtime's GeometryEngine: union, buffer, contains and intersects, worked
// on bounding boxes and rings in map units; not a full geometry engine.
package com.esri.arcgisruntime.geometry;

/**
 * Geometry operations used by the map screens and by feature queries.
 */
public final class GeometryEngine {

    private GeometryEngine() {
    }

    /**
     * A polygon made of the rings of both shapes (a point gives a ring of one vertex), so its
     * extent covers both. Overlapping rings are not dissolved.
     */
    public static Geometry union(Geometry geometry1, Geometry geometry2) {
        double[][][] a = geometry1.getRings();
        double[][][] b = geometry2.getRings();
        double[][][] rings = new double[a.length + b.length][][];
        System.arraycopy(a, 0, rings, 0, a.length);
        System.arraycopy(b, 0, rings, a.length, b.length);
        return new Polygon(rings, geometry1.getSpatialReference());
    }

    /**
     * The shape's bounding box grown by the distance (in map units) on every side, as a polygon.
     */
    public static Polygon buffer(Geometry geometry, double distance) {
        Envelope e = geometry.getExtent();
        Envelope grown = new Envelope(e.getXMin() - distance, e.getYMin() - distance,
                e.getXMax() + distance, e.getYMax() + distance, geometry.getSpatialReference());
        return new Polygon(grown.getRings(), geometry.getSpatialReference());
    }

    /**
     * True when the bounding box of the first shape holds that of the second, edges included.
     */
    public static boolean contains(Geometry container, Geometry within) {
        Envelope c = container.getExtent();
        Envelope w = within.getExtent();
        return c.getXMin() <= w.getXMin() && c.getYMin() <= w.getYMin()
                && c.getXMax() >= w.getXMax() && c.getYMax() >= w.getYMax();
    }

    /**
     * True when the shapes share a point. Bounding boxes must overlap; a polygon must also have a
     * vertex inside the other shape's box, hold a corner of that box, or have an edge that crosses
     * an edge of that box.
     */
    public static boolean intersects(Geometry geometry1, Geometry geometry2) {
        Envelope a = geometry1.getExtent();
        Envelope b = geometry2.getExtent();
        if (a.getXMin() > b.getXMax() || b.getXMin() > a.getXMax()
                || a.getYMin() > b.getYMax() || b.getYMin() > a.getYMax()) {
            return false;
        }
        if (geometry1 instanceof Polygon && !touchesBox((Polygon) geometry1, b)) {
            return false;
        }
        return !(geometry2 instanceof Polygon) || touchesBox((Polygon) geometry2, a);
    }

    private static boolean touchesBox(Polygon polygon, Envelope box) {
        for (double[][] ring : polygon.getRings()) {
            for (double[] v : ring) {
                if (v[0] >= box.getXMin() && v[0] <= box.getXMax()
                        && v[1] >= box.getYMin() && v[1] <= box.getYMax()) {
                    return true;
                }
            }
        }
        double[][] corners = box.getRings()[0];
        for (double[] v : corners) {
            if (inside(polygon, v[0], v[1])) {
                return true;
            }
        }
        for (double[][] ring : polygon.getRings()) {
            for (int i = 1; i < ring.length; i++) {
                for (int c = 1; c < corners.length; c++) {
                    if (crosses(ring[i - 1], ring[i], corners[c - 1], corners[c])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when segment ab crosses segment cd (each has its ends on opposite sides of the other).
     */
    private static boolean crosses(double[] a, double[] b, double[] c, double[] d) {
        return side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0;
    }

    private static double side(double[] a, double[] b, double[] p) {
        return Math.signum((b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]));
    }

    /**
     * Even-odd test: a ray to the right of (x, y) crosses the rings' edges an odd number of times.
     */
    private static boolean inside(Polygon polygon, double x, double y) {
        boolean in = false;
        for (double[][] ring : polygon.getRings()) {
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                double[] p = ring[i];
                double[] q = ring[j];
                if ((p[1] > y) != (q[1] > y)
                        && x < (q[0] - p[0]) * (y - p[1]) / (q[1] - p[1]) + p[0]) {
                    in = !in;
                }
            }
        }
        return in;
    }
}
