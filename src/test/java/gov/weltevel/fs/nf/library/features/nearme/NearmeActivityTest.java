/*
 * Tests the Near Me screen by giving the device a fixed GPS fix through Robolectric's location
 * manager shadow and then tapping home grid, Recreation tile and Near Me with
 * SitesActivitiesTest's helpers. The expected list comes from the portal JSON. The forest and each
 * recreation area go into a TreeMap keyed by haversine distance from the fix, so its values come
 * out nearest first, behind the list's header text. Besides order, the tests check the map
 * button's intent and that opening a row leads to that site. They also check the empty-state views
 * when nothing is in range, and that Geo gives zero for two identical points.
 */
package gov.weltevel.fs.nf.library.features.nearme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.map.FSMapActivity;
import gov.weltevel.fs.nf.library.features.recreation.SitesActivity;
import gov.weltevel.fs.nf.library.features.recreation.SitesActivitiesTest;
import gov.weltevel.fs.nf.library.helper.Geo;

/**
 * Near Me, from the Recreation tile, lists the sites within 50 miles of the device, nearest first.
 */
@RunWith(RobolectricTestRunner.class)
public class NearmeActivityTest {

    @Test
    public void nearMeListsTheNearestSitesFirst() throws Exception {
        // Frisco: the sites lie from 3 to 12 miles away, so text order ("11..." before "3...")
        // differs from distance order.
        double lat = 39.5744, lon = -106.0975;
        locateDevice(lat, lon);
        Activity recreation = SitesActivitiesTest.tap(StartExample.start("single"), R.id.gridView1, "Recreation");

        Activity nearme = SitesActivitiesTest.tap(recreation, R.id.nav, "Near Me");

        JsonObject forest = new JsonParser().parse(new FileReader(SitesActivitiesTest.PORTAL)).getAsJsonObject().getAsJsonObject("FOREST");
        // Keys are distances, so two places at exactly the same distance would leave one entry;
        // only distinct distances keep every place.
        TreeMap<Double, String> byDistance = new TreeMap<>();
        byDistance.put(miles(lat, lon, forest), forest.get("@NAME").getAsString());
        for (JsonElement area : forest.getAsJsonArray("RECAREA")) {
            byDistance.put(miles(lat, lon, area.getAsJsonObject()), area.getAsJsonObject().get("@NAME").getAsString());
        }
        List<String> expected = new ArrayList<>(byDistance.values());
        // Position 0 is the header row that rows() reads, so the nearest place is expected.get(1).
        expected.add(0, "Recreation Sites within 50 miles");
        assertEquals(expected, SitesActivitiesTest.rows(nearme, R.id.nearme, R.id.nearmename));

        nearme.findViewById(R.id.mapButton).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FSMapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent must carry one name per listed place, with the header not counted.
        assertEquals(byDistance.size(), map.getStringArrayExtra("sitenames").length);

        // Tapping the nearest place must open a SitesActivity titled with that place's name.
        Activity site = SitesActivitiesTest.tap(nearme, R.id.nearme, expected.get(1));
        assertEquals(SitesActivity.class, site.getClass());
        assertEquals(expected.get(1), SitesActivitiesTest.title(site));
    }

    @Test
    public void nothingWithinRangeShowsTheEmptyTitle() throws Exception {
        // The test expects no portal place within range of this point.
        locateDevice(44.0344, -107.3912);
        Activity recreation = SitesActivitiesTest.tap(StartExample.start("single"), R.id.gridView1, "Recreation");

        Activity nearme = SitesActivitiesTest.tap(recreation, R.id.nav, "Near Me");

        assertEquals(View.VISIBLE, nearme.findViewById(R.id.noNearmeTitle).getVisibility());
        // The list is hidden with INVISIBLE, not GONE, so the assert checks that exact value.
        assertEquals(View.INVISIBLE, nearme.findViewById(R.id.nearme).getVisibility());
    }

    @Test
    public void aSiteAtTheDevicesOwnPointIsNoDistanceAway() {
        // Identical points must give exactly 0.0 (zero tolerance) when Geo is called with the "M"
        // unit code.
        assertEquals(0.0, Geo.getDistanceBetweenTwoPoints(39.0023, -106.0434, 39.0023, -106.0434, "M"), 0.0);
    }

    private static void locateDevice(double lat, double lon) {
        // Grants both location permissions so that permission checks in the screen pass under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only this last known GPS fix is provided; no location updates are ever sent.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Great-circle distance in statute miles (haversine, mean earth radius 3958.8 mi). */
    private static double miles(double lat, double lon, JsonObject place) {
        double lat2 = Math.toRadians(place.get("LATITUDE").getAsDouble());
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(place.get("LONGITUDE").getAsDouble() - lon);
        // a is the haversine term, sin²(dLat/2) + cos φ1·cos φ2·sin²(dLon/2); e.g. one degree due
        // north gives dLat ≈ 0.017453 and a ≈ 7.615e-5.
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        // The central angle 2·asin(√a) times the radius; the one-degree example gives 2 × 3958.8 ×
        // 0.0087266 ≈ 69.1 miles.
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }
}
