/*
 * Robolectric tests that start the home screen, tap a grid tile and check the nav list that opens
 * against the nav documents in the app's db.json asset. open chains the steps: StartExample starts
 * the home activity, tap clicks the tile by its Nav label, and StartExample.follow returns the
 * activity that click launched. The first test rebuilds the expected labels by walking parent and
 * child documents in order. The second taps navs that leave the app and reads each launched intent
 * from the application's shadow. Between two taps of the same store nav it registers a resolvable
 * store activity, which changes the address launched.
 */
package gov.weltevel.fs.nf.library.features.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gov.weltevel.fs.nf.library.Config;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The nav list behind a grid tile, and the navs that leave the app. */
@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {

    /** Taps the row or tile of the Nav with the given label. */
    public static void tap(AdapterView<?> list, String label) {
        // Matches on each adapter item's Nav label, not on drawn text, so no row has to be laid
        // out; if labels repeat, the first wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Nav && label.equals(((Nav) item).label)) {
                // Builds a fresh row view for the click and passes the position as the id as well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no item carries the label, which fails the calling test and names the
        // label.
        throw new AssertionError("no " + label);
    }

    /** Opens the screen behind the home grid's tile with the given label. */
    public static Activity open(String tile) throws InterruptedException {
        Activity home = StartExample.start("single");
        tap((AdapterView<?>) home.findViewById(R.id.gridView1), tile);
        return StartExample.follow(RuntimeEnvironment.getApplication());
    }

    /** Labels of the bundled navs under parentid, by order; a header's label is followed by its children's, "#" marks a heading. */
    private static List<String> children(List<JsonObject> docs, String parentid) {
        // Keyed by each document's "order", so iteration runs in ascending order. Two siblings
        // with the same order keep only the one later in docs. Documents without parentid never
        // match.
        TreeMap<Integer, JsonObject> byOrder = new TreeMap<>();
        for (JsonObject doc : docs) {
            if (doc.has("parentid") && parentid.equals(doc.get("parentid").getAsString())) {
                byOrder.put(doc.get("order").getAsInt(), doc);
            }
        }
        List<String> labels = new ArrayList<>();
        for (JsonObject doc : byOrder.values()) {
            if (doc.has("navtype") && "header".equals(doc.get("navtype").getAsString())) {
                labels.add("#" + doc.get("label").getAsString());
                // Recurses on the header's navid, so its children come straight after it; e.g.
                // header "Info" over "A" and "B" gives "#Info", "A", "B".
                labels.addAll(children(docs, doc.get("navid").getAsString()));
            } else {
                labels.add(doc.get("label").getAsString());
            }
        }
        return labels;
    }

    @Test
    public void navListShowsTheTappedNavsChildrenInSections() throws Exception {
        List<JsonObject> docs = new ArrayList<>();
        // Reads the asset straight from disk, relative to the working directory, so the test must
        // run from the module root.
        for (JsonElement e : new JsonParser().parse(new FileReader("src/main/assets/db.json")).getAsJsonArray()) {
            docs.add(e.getAsJsonObject());
        }

        Activity screen = open("About");

        AdapterView<?> list = screen.findViewById(R.id.nav);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView heading = row.findViewById(R.id.navHeader);
            // A row holding a navHeader view counts as a heading and gets the same "#" prefix that
            // children() adds, so both lists compare directly.
            shown.add(heading != null ? "#" + heading.getText() : ((TextView) row.findViewById(R.id.name)).getText().toString());
            // Heading rows must be disabled and every other row enabled.
            assertEquals(heading == null, ((ListAdapter) list.getAdapter()).isEnabled(i));
        }
        assertEquals(children(docs, "about"), shown);
        // The tapped label must show somewhere on the new screen, and Nav.getNav must map the
        // "about" id to that same label.
        assertTrue(StartExample.shownTexts(screen.getWindow().getDecorView()).contains("About"));
        assertEquals("About", Nav.getNav("about").label);
    }

    @Test
    public void websiteAndStoreNavsOpenTheirAddresses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity more = open("More");
        AdapterView<?> list = more.findViewById(R.id.nav);

        tap(list, "Forest Service Website");
        // getNextStartedActivity takes the oldest recorded start, so each tap's intent is read
        // before the next tap records another.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.fs.weltevel.gov", web.getDataString());

        // No store app: the store's web page.
        tap(list, "Visitor Map App");
        // With no activity registered for the market address, the nav falls back to PlayURI plus
        // the package name.
        assertEquals(Config.GooglePlay.PlayURI + "gov.weltevel.fs.visitormap",
                shadowOf(app).getNextStartedActivity().getDataString());

        // With a store app: its market address.
        String market = Config.GooglePlay.PlayStore + "gov.weltevel.fs.visitormap";
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Details";
        // Registers a resolver for exactly this VIEW intent, so after this the same tap must
        // launch the market address instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
        tap(list, "Visitor Map App");
        assertEquals(market, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
