package gov.weltevel.fs.nf.library.helper;

/**
 * Great-circle distance by the spherical law of cosines.
 */
public class Geo {

    /**
     * Simple utility method for calculating distance between two points...
     *
     * @param lat1 - coordinate 1
     * @param lon1 - coordinate 1
     * @param lat2 - coordinate 2
     * @param lon2 - coordinate 2
     * @param unit - unit designation: (K)ilometers, (N)autical miles
     * @return double
     */
    public static double getDistanceBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can take the sum of two identical points just above 1, where acos gives NaN.
        dist = Math.acos(Math.min(1.0, dist));
        dist = rad2deg(dist);
        // Degrees of arc to statute miles: 60 nautical miles per degree, 1.1515 miles each. One
        // degree gives about 69.09 miles, or 111.19 km with "K". Any unit other than "K" or "N"
        // returns miles.
        dist = dist * 60 * 1.1515;

        if ("K".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equals(unit)) {
            dist = dist * 0.8684;
        }
        return (dist);
    }


    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }
}
