/*
 * Exercises multi-forest mode from its forest list: grouping by state and search, the region map's
 * state buttons and forest taps, opening a forest with or without its own database, the
 * favorite-forests screen and the sliding list panel. Expected forests come from the bundled
 * forest-config documents, and the map checks query the boundary layers for real extents. The
 * helpers turn map coordinates into view touches, find list rows by forest name and step the
 * panel's animation frame by frame. Tests read or change shared GlobalVariables state (forest, dB,
 * currentdBName), and each one begins with StartExample.start("multi").
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.couchbase.lite.Document;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import gov.weltevel.fs.nf.library.Config;
import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivityTest;
import gov.weltevel.fs.nf.library.features.forest.Forest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Multi-forest mode, started as the launcher starts it with FSActivityClass "multi".
 * Forests and states are those of the forest-config documents in assets/db.json; map features come
 * from stubs/webmaps/wnfwebmap0001.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiForestsTest {

    /**
     * The application is used to follow started activities and to read the next started intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listGroupsForestsByStateAndSearchNarrowsIt() throws Exception {
        Activity list = StartExample.start("multi");
        ListView listView = list.findViewById(R.id.multiForestsListView);

        // Both maps are TreeMaps, so the order of the states does not matter, while the order of
        // the forests within each state still does.
        Map<String, List<String>> expected = new TreeMap<>();
        expected.put("Colorado", Arrays.asList("Cimarron Ridge National Forest", "Weltevel National Forest"));
        expected.put("Wyoming", Arrays.asList("Granite Basin National Forest", "Sweetwater Range National Forest"));
        assertEquals(expected, new TreeMap<>(sections(listView)));

        SearchView search = list.findViewById(R.id.searchView);
        // Matching ignores case here, and the filtered adapter holds just the one forest, with no
        // state heading.
        search.setQuery("SWEET", false);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Sweetwater Range National Forest", ((Forest) listView.getAdapter().getItem(0)).name);

        // Clearing the query restores every heading and forest.
        search.setQuery("", false);
        assertEquals(expected, new TreeMap<>(sections(listView)));
    }

    @Test
    public void stateButtonZoomsToStateAndMapTapOpensForest() throws Exception {
        Activity list = StartExample.start("multi");
        MapView mapView = list.findViewById(R.id.mapViewRegion);

        // The state buttons are direct children of this section, and the loop keeps the last
        // Button labelled Wyoming.
        LinearLayout section = list.findViewById(R.id.forestsSection);
        Button wyoming = null;
        for (int i = 0; i < section.getChildCount(); i++) {
            View child = section.getChildAt(i);
            if (child instanceof Button && "Wyoming".equals(((Button) child).getText().toString())) {
                wyoming = (Button) child;
            }
        }
        wyoming.performClick();
        // Idling lets the state button's viewpoint change apply before the visible area is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The extent of the Wyoming polygon in the "State Boundary" layer.
        Envelope state = feature(mapView, "State Boundary", "STATE_NAME", "Wyoming").getGeometry().getExtent();
        Envelope shown = mapView.getVisibleArea().getExtent();
        // The visible area must contain the whole state envelope, not just its centre.
        assertTrue(shown.getXMin() <= state.getXMin() && shown.getXMax() >= state.getXMax()
                && shown.getYMin() <= state.getYMin() && shown.getYMax() >= state.getYMax());
        // The GPS icon tapped before the display has any location leaves the map working.
        list.findViewById(R.id.r6gpsicon).performClick();

        // The tap goes to the centre of the forest's envelope, which assumes that this point lies
        // inside the forest polygon.
        Envelope forest = feature(mapView, "National Forest Boundary", "FORESTNAME", "Granite Basin National Forest")
                .getGeometry().getExtent();
        tap(mapView, (forest.getXMin() + forest.getXMax()) / 2, (forest.getYMin() + forest.getYMax()) / 2);

        Activity home = StartExample.follow(app);
        assertTrue(home instanceof MainActivity);
        assertTrue(StartExample.shownTexts(home.getWindow().getDecorView()).contains("Granite Basin National Forest"));
    }

    @Test
    public void forestWithOwnDatabaseOpensItsHomeAndBackReturnsToList() throws Exception {
        Activity list = StartExample.start("multi");
        // The Granite Basin forest has its own database, so clicking it opens that forest's home
        // screen.
        click(list, "Granite Basin National Forest");

        Activity home = StartExample.follow(app);
        assertTrue(home instanceof MainActivity);
        assertTrue(StartExample.shownTexts(home.getWindow().getDecorView()).contains("Granite Basin National Forest"));
        // Opening this forest sets currentdBName to "db_gnf".
        assertEquals("db_gnf", GlobalVariables.currentdBName);

        // Back restores the default forest and the "db" database. The list has six rows again: two
        // state headings plus four forests.
        home.findViewById(R.id.backToMulti).performClick();
        Activity back = StartExample.follow(app);
        assertTrue(back instanceof MultiForestsActivity);
        assertEquals("Weltevel National Forest", GlobalVariables.forest.name);
        assertEquals("db", GlobalVariables.currentdBName);
        assertEquals(6, ((ListView) back.findViewById(R.id.multiForestsListView)).getAdapter().getCount());
    }

    @Test
    public void backAfterABuildChangeShowsTheForestOfTheUpgradedDatabase() throws Exception {
        Activity list = StartExample.start("multi");
        // The config document is rewritten with a dBbuildnumber one below Config.dB.Build() and a
        // different name, so the database reads as older than the build. After Back, the list must
        // show the forest name from the upgraded data.
        Document config = GlobalVariables.dB.getDocument("config");
        Map<String, Object> older = new HashMap<>(config.getProperties());
        older.put("dBbuildnumber", Integer.parseInt(Config.dB.Build()) - 1);
        older.put("name", "Older Name");
        config.putProperties(older);
        click(list, "Granite Basin National Forest");

        Activity home = StartExample.follow(app);
        // The home screen's background tasks end before Back replaces the database under them.
        CountDownLatch tasksDone = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so this countDown runs
        // only after the home screen's earlier tasks have finished. The wait is capped at 30
        // seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        assertTrue(tasksDone.await(30, TimeUnit.SECONDS));
        home.findViewById(R.id.backToMulti).performClick();
        Activity back = StartExample.follow(app);
        assertTrue(StartExample.shownTexts(back.getWindow().getDecorView()).contains("Weltevel National Forest"));
    }

    @Test
    public void forestWithoutOwnDatabaseOpensItsInfo() throws Exception {
        Activity list = StartExample.start("multi");
        // This forest has no database of its own, so the click opens its info screen instead of a
        // home screen.
        click(list, "Cimarron Ridge National Forest");

        Activity info = StartExample.follow(app);
        assertTrue(info instanceof MultiForestsInfoActivity);
        List<String> texts = StartExample.shownTexts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Cimarron Ridge National Forest"));
        assertTrue(texts.contains("Mesas, aspen groves and canyon country on the western slope of Colorado."));
        // The address is checked within the joined list text because it may share a view with
        // other text.
        assertTrue(texts.toString(), texts.toString().contains("2250 South Townsend Avenue"));
    }

    @Test
    public void starredForestIsInFavoritesWhereTapOpensItAndSwipeDeletesIt() throws Exception {
        Activity list = StartExample.start("multi");
        ListView listView = list.findViewById(R.id.multiForestsListView);
        // The index counts heading rows, since it is an adapter position.
        int row = position(listView, "Granite Basin National Forest");
        // getChildAt indexes only the rows on screen, so the first visible position is subtracted.
        // For example, adapter row 4 with row 1 first on screen is child 3.
        listView.getChildAt(row - listView.getFirstVisiblePosition()).findViewById(R.id.forestFavID).performClick();

        list.findViewById(R.id.bottomNavFavoritesID).performClick();
        FavoriteForestsActivity favorites = (FavoriteForestsActivity) StartExample.follow(app);
        android.support.v7.widget.RecyclerView recycler = favorites.findViewById(R.id.recyclerFavForestsView);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(StartExample.shownTexts(recycler).contains("Granite Basin National Forest"));
        // A drag to the right leaves the row in place.
        assertEquals(0f, FavoritesActivityTest.drag(recycler, 0, recycler.getWidth() * 0.8f).getTranslationX(), 0f);
        assertEquals(1, recycler.getAdapter().getItemCount());

        View cell = recycler.getChildAt(0);
        tap(recycler, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        // The tap's intent is only read, not launched, so the favorites screen stays current for
        // the swipe.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // onSwiped is called on the activity with 0 as its last argument; the row and its
        // "ForestFavorites" record must both go.
        favorites.onSwiped(recycler.findViewHolderForAdapterPosition(0), android.support.v7.widget.helper.ItemTouchHelper.LEFT, 0);
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertTrue(new gov.weltevel.fs.nf.library.features.favorites.database.FavoritesSQLiteDB(app, "ForestFavorites")
                .getAllRecords().isEmpty());
    }

    @Test
    public void expandAndCollapseButtonsMoveTheListPanel() throws Exception {
        Activity list = StartExample.start("multi");
        SlidingUpPanelLayout panel = list.findViewById(R.id.sliding_layout);
        list.findViewById(R.id.bottomNavForestsExpandID).performClick();
        // Each panel state is checked only after the slide has run its frames.
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        list.findViewById(R.id.bottomNavForestsCollapseID).performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    /** Runs a second of frames; the panel slides in computeScroll, which a drawn frame calls. */
    private static void settle(View panel) {
        // 60 frames of 16 ms make about a second. Each round advances the looper clock, then
        // computeScroll moves the panel one step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    /** Each heading of the list with the forest names under it. */
    private static Map<String, List<String>> sections(ListView listView) {
        // LinkedHashMap keeps the headings in list order.
        Map<String, List<String>> sections = new LinkedHashMap<>();
        // Precondition: the first item is a heading, or a Forest would be added to a null list.
        List<String> current = null;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Forest) {
                current.add(((Forest) item).name);
            } else {
                // Any item that is not a Forest is cast to a String heading and starts a new list.
                current = new ArrayList<>();
                sections.put((String) item, current);
            }
        }
        return sections;
    }

    private static int position(ListView listView, String forestName) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Forest && ((Forest) item).name.equals(forestName)) {
                return i;
            }
        }
        // Headings never match, so a name used only as a state heading also ends here.
        throw new AssertionError(forestName + " is not listed");
    }

    private static void click(Activity list, String forestName) {
        ListView listView = list.findViewById(R.id.multiForestsListView);
        int i = position(listView, forestName);
        // A newly built row view and the index as item id are enough to run the list's item click
        // listener.
        listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
    }

    /** The feature of the map's layer whose field has the value. */
    private static Feature feature(MapView mapView, String layerName, String field, String value) throws Exception {
        for (Layer layer : mapView.getMap().getOperationalLayers()) {
            if (layer.getName().equals(layerName)) {
                QueryParameters query = new QueryParameters();
                // The value is quoted as a string literal in the where clause.
                query.setWhereClause(field + " = '" + value + "'");
                FeatureQueryResult result = ((FeatureLayer) layer).getFeatureTable()
                        .queryFeaturesAsync(query, com.esri.arcgisruntime.data.ServiceFeatureTable.QueryFeatureFields.LOAD_ALL).get();
                // The first matching feature is returned; an empty result makes next() throw.
                return result.iterator().next();
            }
        }
        throw new AssertionError("no layer " + layerName);
    }

    /** A single tap on the map view at a map location. */
    private static void tap(MapView mapView, double x, double y) {
        Envelope shown = mapView.getVisibleArea().getExtent();
        // This is the same linear transform as in the map screen's test, with y flipped. For
        // example, if y 0 to 1000 spans 1920 px, y = 750 lands at 480 px from the top.
        float sx = (float) ((x - shown.getXMin()) / (shown.getXMax() - shown.getXMin()) * mapView.getWidth());
        float sy = (float) ((shown.getYMax() - y) / (shown.getYMax() - shown.getYMin()) * mapView.getHeight());
        // Casting to View picks the pixel overload; with a MapView argument and float values, both
        // overloads would apply.
        tap((View) mapView, sx, sy);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Half a second of looper time lets the tap's handling, such as starting an activity, run
        // before the caller follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
