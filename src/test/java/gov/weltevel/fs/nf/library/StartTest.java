/*
 * Robolectric tests of the start from SplashScreen to the home screen, the rule that decides
 * whether the stored database is kept or rebuilt from the asset, and where each home grid tile
 * leads. The bundled helper reads the asset db.json to get the expected forest name and the grid
 * labels. The database tests edit documents in GlobalVariables.dB between two calls to
 * StartExample.start, then check what the second home screen shows.
 */
package gov.weltevel.fs.nf.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.couchbase.lite.Document;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gov.weltevel.fs.nf.library.features.alerts.AlertsActivity;
import gov.weltevel.fs.nf.library.features.contactus.ContactUsActivity;
import gov.weltevel.fs.nf.library.features.event.EventsActivity;
import gov.weltevel.fs.nf.library.features.gallery.GalleryActivity;
import gov.weltevel.fs.nf.library.features.map.FSMapActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.nav.NavActivity;
import gov.weltevel.fs.nf.library.features.rss.RSSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The start (SplashScreen to the home screen), the database build rule and the home grid's taps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The bundled data's config name and the labels of the children of "main", by order. */
    private static List<String> bundled() throws Exception {
        // A TreeMap keeps the labels sorted by ascending order. Two nav documents with the same
        // order keep only the label put last.
        TreeMap<Integer, String> grid = new TreeMap<>();
        String name = null;
        for (JsonElement e : new JsonParser().parse(new FileReader("src/main/assets/db.json")).getAsJsonArray()) {
            JsonObject doc = e.getAsJsonObject();
            // The config check runs first, so the config entry is never tested as a nav. Every
            // other entry must carry a type field, or getAsString throws.
            if ("config".equals(doc.get("_id").getAsString())) {
                name = doc.get("name").getAsString();
            } else if ("nav".equals(doc.get("type").getAsString()) && doc.has("parentid")
                    && "main".equals(doc.get("parentid").getAsString())) {
                grid.put(doc.get("order").getAsInt(), doc.get("label").getAsString());
            }
        }
        List<String> result = new ArrayList<>(grid.values());
        // The forest name goes first, and callers use get(0) for it. Without a config entry, this
        // slot holds null.
        result.add(0, name);
        return result;
    }

    @Test
    public void startShowsTheForestNameAndTheGridOfTheBundledData() throws Exception {
        Activity home = StartExample.start("single");

        assertTrue(home instanceof MainActivity);
        List<String> shown = StartExample.shownTexts(home.getWindow().getDecorView());
        GridView grid = home.findViewById(R.id.gridView1);
        // Texts are gathered from a view built for every adapter position, not only from the
        // window's views.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.addAll(StartExample.shownTexts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(shown.toString(), shown.containsAll(bundled()));
    }

    @Test
    public void aChangedBuildReplacesTheStoredDatabaseAndAnEqualOneKeepsIt() throws Exception {
        StartExample.start("single");
        // putProperties is given a copy of the current properties, so the map keeps the document's
        // _rev, which Couchbase Lite needs to accept the update.
        Document about = GlobalVariables.dB.getDocument("nav_about");
        Map<String, Object> changed = new HashMap<>(about.getProperties());
        changed.put("label", "Changed");
        about.putProperties(changed);

        // Same build: the stored data stays.
        Activity home = StartExample.start("single");
        // A restart with the same build keeps the stored database, so the edited label is shown.
        assertTrue(StartExample.shownTexts(home.getWindow().getDecorView()).contains("Changed"));

        Document config = GlobalVariables.dB.getDocument("config");
        Map<String, Object> older = new HashMap<>(config.getProperties());
        // Config.dB.Build() must parse as an integer. A build of "12" stores 11, which makes the
        // stored database look one build older than the app.
        older.put("dBbuildnumber", Integer.parseInt(Config.dB.Build()) - 1);
        older.put("name", "Older Name");
        config.putProperties(older);

        // Another build: the database and the forest are made again from the asset.
        home = StartExample.start("single");
        List<String> shown = StartExample.shownTexts(home.getWindow().getDecorView());
        // After the rebuild, the asset's About label is back and the edited one is gone.
        assertTrue(shown.toString(), shown.contains("About") && !shown.contains("Changed"));
        assertTrue(shown.toString(), shown.contains(bundled().get(0)) && !shown.contains("Older Name"));
        // The forest's build number is compared as a string, because it is stored as a number
        // while Build() returns text.
        assertEquals(Config.dB.Build(), GlobalVariables.forest.dBbuildnumber.toString());
    }

    @Test
    public void aDatabaseWithoutItsForestIsMadeAgainFromTheAsset() throws Exception {
        StartExample.start("single");
        // Deleting the config document leaves a database without its forest, and the next start
        // must restore the forest name from the asset.
        GlobalVariables.dB.getDocument("config").delete();

        Activity home = StartExample.start("single");
        assertTrue(StartExample.shownTexts(home.getWindow().getDecorView()).contains(bundled().get(0)));
    }

    @Test
    public void eachGridTileStartsTheScreenItsNavNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = StartExample.start("single");
        GridView grid = home.findViewById(R.id.gridView1);
        // Lists the expected screen class for each adapter position, so the order must match the
        // grid.
        List<Class<?>> screens = Arrays.asList(NavActivity.class, NavActivity.class, RSSActivity.class,
                AlertsActivity.class, EventsActivity.class, GalleryActivity.class, FSMapActivity.class,
                ContactUsActivity.class, NavActivity.class);

        // Checking the count first makes sure the loop covers every tile.
        assertEquals(screens.size(), grid.getAdapter().getCount());
        for (int i = 0; i < screens.size(); i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent next = shadowOf(app).getNextStartedActivity();
            Nav nav = (Nav) grid.getAdapter().getItem(i);
            // The tile's label is the failure message, so a mismatch names the tile.
            assertEquals(nav.label, screens.get(i).getName(), next.getComponent().getClassName());
            // Some screens receive the whole Nav as a serializable selectedNav extra, and others
            // receive only its id as the string extra navid.
            if (next.hasExtra("selectedNav")) {
                assertEquals(nav.navid, ((Nav) next.getSerializableExtra("selectedNav")).navid);
            } else {
                assertEquals(nav.navid, next.getStringExtra("navid"));
            }
        }
    }
}
