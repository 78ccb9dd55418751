/*
 * Opens FSMapActivity either through Router.displayMap, with a recreation nav and site names, or
 * directly with an Intent. The tests then check the viewpoint, the basemap drawer, the home and
 * GPS buttons, tap-to-open and which web map is chosen. Expected places are not hardcoded: site
 * queries the "Recreation Opportunities" layer for the feature with a given RECAREANAME, and
 * assertCentredOn compares that point with the centre of the visible extent. The tests rely on the
 * GlobalVariables that StartExample.start sets, and the web map test sets
 * GlobalVariables.forest.map to null.
 */
package gov.weltevel.fs.nf.library.features.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.MapView;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.forest.Forest;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.recreation.SitesActivity;
import gov.weltevel.fs.nf.library.helper.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * The map screen on the ArcGIS stand-in, opened as the site screen's map button (and Near me) open
 * it: Router.displayMap with the site's nav and the site names. Sites and their places come from
 * stubs/webmaps/wnfwebmap0001.json, whose recreation layer holds the sites of the bundled
 * recreation data.
 */
@RunWith(RobolectricTestRunner.class)
public class FSMapActivityTest {

    /**
     * These names are both the labels passed to the map and the RECAREANAME values queried in the
     * recreation layer.
     */
    private static final String HEATON_BAY = "Heaton Bay Campground";
    private static final String PERU_CREEK = "Peru Creek Trailhead";

    /**
     * The application is used to follow the activities each step started and to grant permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mapFromSiteZoomsToThatSiteWithDrawerAndHomeButton() throws Exception {
        FSMapActivity map = openMap(HEATON_BAY);
        MapView mapView = map.findViewById(R.id.mapView);
        // The title shows the first site name, which openMap sets as the nav's label.
        assertEquals(HEATON_BAY, ((TextView) map.findViewById(R.id.mapActionBarTitle)).getText().toString());

        Point site = site(mapView, HEATON_BAY);
        assertCentredOn(mapView, site);
        // With one site, the map is centred on it at a scale of 45000, within 1.
        assertEquals(45000, mapView.getMapScale(), 1);

        ListView drawer = map.findViewById(R.id.basemaplist);
        String[] basemaps = map.getResources().getStringArray(R.array.vector_tiled_types);
        // The drawer lists four entries, and picking the first sets the action bar title to the
        // first name in vector_tiled_types.
        assertEquals(4, drawer.getAdapter().getCount());
        // Even with a null view, performItemClick reaches the list's item click listener with
        // position 0.
        drawer.performItemClick(null, 0, 0);
        // the custom bar hides the action bar's title: showing it shows the one the pick set
        map.getSupportActionBar().setDisplayShowTitleEnabled(true);
        assertEquals(basemaps[0], map.getSupportActionBar().getTitle().toString());

        // Moving to another site at scale 200000 gives the home button something to undo.
        mapView.setViewpointCenterAsync(site(mapView, PERU_CREEK), 200000);
        map.findViewById(R.id.homeicon).performClick();
        // Idling lets the viewpoint change started by the home button finish before the extent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertCentredOn(mapView, site);
        Envelope shown = mapView.getVisibleArea().getExtent();
        // Home returns to the site, with the shorter side of the visible extent about 9000 map
        // units, within 1000.
        assertEquals(9000, Math.min(shown.getXMax() - shown.getXMin(), shown.getYMax() - shown.getYMin()), 1000);
    }

    @Test
    public void tapOnSiteOpensItsSiteScreen() throws Exception {
        FSMapActivity map = openMap(HEATON_BAY);
        MapView mapView = map.findViewById(R.id.mapView);
        Point site = site(mapView, HEATON_BAY);
        Envelope shown = mapView.getVisibleArea().getExtent();
        // Map coordinates become view pixels in proportion to their place in the visible extent,
        // and y is flipped because map y grows upward while screen y grows downward. For example,
        // if x 0 to 1000 spans 1080 px, a site at x = 250 lands at 270 px.
        float x = (float) ((site.getX() - shown.getXMin()) / (shown.getXMax() - shown.getXMin()) * mapView.getWidth());
        float y = (float) ((shown.getYMax() - site.getY()) / (shown.getYMax() - shown.getYMin()) * mapView.getHeight());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of main-looper time lets the tap's handling run, including the start of
        // the site screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Activity siteScreen = StartExample.follow(app);
        assertTrue(siteScreen instanceof SitesActivity);
        assertTrue(StartExample.shownTexts(siteScreen.getWindow().getDecorView()).contains(HEATON_BAY));
    }

    @Test
    public void severalSitesAreAllShown() throws Exception {
        FSMapActivity map = openMap(HEATON_BAY, PERU_CREEK);
        MapView mapView = map.findViewById(R.id.mapView);
        // The extent is read once, and both sites must fall strictly inside it.
        Envelope shown = mapView.getVisibleArea().getExtent();
        for (String name : new String[]{HEATON_BAY, PERU_CREEK}) {
            Point site = site(mapView, name);
            assertTrue(name, shown.getXMin() < site.getX() && site.getX() < shown.getXMax()
                    && shown.getYMin() < site.getY() && site.getY() < shown.getYMax());
        }
    }

    @Test
    public void gpsTapBeforeAnyFixKeepsTheMap() throws Exception {
        // Granting location permissions enables the GPS button, but no location is provided, so
        // the tap comes before any position is known.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FSMapActivity map = openMap(HEATON_BAY);
        MapView mapView = map.findViewById(R.id.mapView);
        TextView gps = map.findViewById(R.id.gpsicon);
        assertTrue(gps.isEnabled());
        gps.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The map stays centred on the site after the tap.
        assertCentredOn(mapView, site(mapView, HEATON_BAY));
    }

    @Test
    public void webMapIsTakenFromNavThenForestThenIdLayerFieldString() throws Exception {
        StartExample.start("single");
        Nav nav = recreationNav("recmap");
        // The value holds a web map id, a layer name and a field, separated by "|". It is used
        // last, once neither the nav nor the forest has a map.
        nav.webMapId = "gnfwebmap0001|Recreation|RECAREANAME";

        // First choice: the nav's own map, whose webmapid is used.
        nav.map = Forest.convertMap(Collections.<String, Object>singletonMap("webmapid", "gnfwebmap0001"));
        assertEquals("gnfwebmap0001", mapOf(nav, "Ten Sleep Campground").getWebMapId());

        nav.map = null;
        // Second choice: with no nav map, the forest's map id is used.
        assertEquals(GlobalVariables.forest.map.webmapid, mapOf(nav, HEATON_BAY).getWebMapId());

        // This changes the global forest for the rest of the test. The id is then the part of
        // nav.webMapId before the first "|".
        GlobalVariables.forest.map = null;
        FSMapActivity map = mapOf(nav, "Ten Sleep Campground");
        assertEquals("gnfwebmap0001", map.getWebMapId());
        MapView mapView = map.findViewById(R.id.mapView);
        // The site is found in the map built from that id, and the map is centred on it.
        assertCentredOn(mapView, site(mapView, "Ten Sleep Campground"));
    }

    /** Opens the map as the site screen's map button does, from the home screen. */
    private FSMapActivity openMap(String... siteNames) throws Exception {
        Activity home = StartExample.start("single");
        Nav nav = recreationNav("sites");
        // The first site name becomes the label, which the map shows as its title.
        nav.label = siteNames[0];
        nav.view = "map";
        // All the names go to displayMap, so openMap with two names exercises the several-sites
        // view.
        Router.getInstance().displayMap(home, nav, siteNames);
        return (FSMapActivity) StartExample.follow(app);
    }

    private static Nav recreationNav(String navid) {
        for (Nav nav : Nav.getChildNavs("recreation")) {
            if (nav.navid.equals(navid)) {
                return nav;
            }
        }
        // Reached when the recreation children have no nav with that navid.
        throw new AssertionError("no nav " + navid);
    }

    private FSMapActivity mapOf(Nav nav, String siteName) {
        Intent intent = new Intent(app, FSMapActivity.class);
        // The nav is passed as "selectedNav", and a one-name array as "sitenames".
        intent.putExtra("selectedNav", nav);
        intent.putExtra("sitenames", new String[]{siteName});
        // setup runs the activity's lifecycle through resume, and idling then lets queued map
        // callbacks run before the map is read.
        FSMapActivity map = Robolectric.buildActivity(FSMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** The place of a site in the map's recreation layer. */
    private static Point site(MapView mapView, String name) throws Exception {
        for (Layer layer : mapView.getMap().getOperationalLayers()) {
            if (layer.getName().equals("Recreation Opportunities")) {
                QueryParameters query = new QueryParameters();
                // Matches the feature by its RECAREANAME field.
                query.setWhereClause("RECAREANAME = '" + name + "'");
                // get() blocks until the query finishes, and the first feature's geometry is
                // taken; an empty result makes next() throw.
                return (Point) ((FeatureLayer) layer).getFeatureTable()
                        .queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL).get()
                        .iterator().next().getGeometry();
            }
        }
        throw new AssertionError("no recreation layer");
    }

    private static void assertCentredOn(MapView mapView, Point p) {
        Envelope shown = mapView.getVisibleArea().getExtent();
        // The centre of the visible extent must be within one map unit of the point on each axis.
        assertEquals(p.getX(), (shown.getXMin() + shown.getXMax()) / 2, 1);
        assertEquals(p.getY(), (shown.getYMin() + shown.getYMax()) / 2, 1);
    }
}
