/*
 * Robolectric tests for the recreation screens. They reach those screens either by tapping from
 * the home grid's Recreation tile through the nav, activity and site lists, or by handing Router a
 * Nav parsed from JSON, the form the nav documents take. Expected content is read from the portal
 * file at PORTAL, and screens are compared by what they show. The two rows helpers build a
 * header-then-names list from expected data or from a screen; title reads the custom action bar,
 * and html reads the data a WebView last loaded. PORTAL, tap, title, html and the rows helpers are
 * public, so NearmeActivityTest and RecreationTest reuse the same steps.
 */
package gov.weltevel.fs.nf.library.features.recreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.map.FSMapActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.Router;

/**
 * The site and activity screens, reached from the home grid's Recreation tile, show the portal
 * data that the start's refresh stored from the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesActivitiesTest {

    /**
     * A path relative to the working directory, so every test that reads it must run from the
     * module root.
     */
    public static final String PORTAL = "stubs/web/files/www.fs.weltevel.gov/Internet/extract/control/json/wnf.json";

    @Test
    public void siteAndActivityOpenByTaps() throws Exception {
        JsonObject forest = new JsonParser().parse(new FileReader(PORTAL)).getAsJsonObject().getAsJsonObject("FOREST");
        Activity recreation = tap(StartExample.start("single"), R.id.gridView1, "Recreation");

        Activity site = tap(recreation, R.id.nav, "Recreation Sites");
        // "Recreation Sites" opens the forest itself: its @NAME as title and its
        // RECAREADESCRIPTION inside the web view's HTML.
        assertEquals(forest.get("@NAME").getAsString(), title(site));
        assertTrue(html(site, R.id.sitedesc).contains(forest.get("RECAREADESCRIPTION").getAsString()));

        Activity activities = tap(recreation, R.id.nav, "Activities");
        // Top-level activities are those with no PARENTID, expected in sorted order after the
        // "Activities" header.
        assertEquals(rows("Activities", childActivities(forest, null)), rows(activities, R.id.activity, R.id.name));
        // Camping has no icon of its own, so it keeps the default one when drawn after the others.
        rows(activities, R.id.activity, R.id.code);
        assertEquals(rows("Activities", Arrays.asList("\uf206", "\ue612", "\ue618")), rows(activities, R.id.activity, R.id.code));

        // Camping's children are the forest activities whose PARENTID reads "1".
        Activity camping = tap(activities, R.id.activity, "Camping");
        assertEquals("Camping", title(camping));
        assertEquals(rows("Activities", childActivities(forest, "1")), rows(camping, R.id.activity, R.id.name));

        // Campground Camping has no child activities, so its screen lists the areas that offer it.
        Activity campground = tap(camping, R.id.activity, "Campground Camping");
        List<String> areas = new ArrayList<>();
        JsonObject heaton = null;
        for (JsonElement area : forest.getAsJsonArray("RECAREA")) {
            // Finds the areas offering activity 11 by searching each area's serialized JSON for
            // the exact "@ID":"11" pair, so a match anywhere in the area's nested objects counts.
            if (area.getAsJsonObject().toString().contains("\"@ID\":\"11\"")) {
                areas.add(area.getAsJsonObject().get("@NAME").getAsString());
                heaton = area.getAsJsonObject();
            }
        }
        assertEquals(rows("Campground Camping Areas", areas), rows(campground, R.id.activity, R.id.name));

        Activity area = tap(campground, R.id.activity, areas.get(0));
        assertEquals(heaton.get("@NAME").getAsString(), title(area));
        String html = html(area, R.id.sitedesc);
        // Passes the whole HTML as the failure message. The label text, including the three spaces
        // after each bold label, must match exactly.
        assertTrue(html, html.contains(heaton.get("RECAREADESCRIPTION").getAsString()));
        assertTrue(html, html.contains("<b>Fees:</b>   " + heaton.get("FEEDESCRIPTION").getAsString()));
        assertTrue(html, html.contains("<b>Directions:</b>   " + heaton.get("DIRECTIONS").getAsString()));

        area.findViewById(R.id.sitemapButton).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FSMapActivity.class.getName(), map.getComponent().getClassName());
        // The map button sends FSMapActivity only this one area's name.
        assertArrayEquals(new String[] {areas.get(0)}, map.getStringArrayExtra("sitenames"));

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "Compose";
        mail.nonLocalizedLabel = "Mail";
        // Registers an activity for plain-text ACTION_SEND, so the share button's intent has a
        // target in the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
        area.findViewById(R.id.siteshareButton).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real share intent as EXTRA_INTENT. Its subject must be the area
        // name, and its text must end with the area's RECAREAURL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(heaton.get("@NAME").getAsString(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(heaton.get("RECAREAURL").getAsString()));
    }

    @Test
    public void otherActivitiesListEveryActivityOfTheSite() throws Exception {
        Activity recreation = tap(StartExample.start("single"), R.id.gridView1, "Recreation");
        // Every activity of the forest's sites, each parent followed by its children.
        List<String> all = rows("Activities", Arrays.asList("Camping", "Campground Camping", "Dispersed Camping", "Hiking", "Day Hiking", "Fishing"));

        // The nav JSON uses single quotes, which Gson's fromJson accepts because it parses
        // leniently.
        assertEquals(all, rows(open(recreation, "{'view':'activities','site':'wnf','parent':'Other Activities'}"), R.id.activity, R.id.name));
        // The cid that a row click builds, with no activity picked yet.
        assertEquals(all, rows(open(recreation, "{'view':'activities','cid':'none:wnf','parent':'Other Activities'}"), R.id.activity, R.id.name));
        // For one area, only that area's activities are listed.
        assertEquals(rows("Activities", Arrays.asList("Campground Camping", "Fishing")),
                rows(open(recreation, "{'view':'activities','site':'70001','parent':'Other Activities'}"), R.id.activity, R.id.name));

        // An area whose only activity is a sub-activity, as the portal may give it.
        Document dayHiking = GlobalVariables.dB.getDocument("site_70002_activity_21");
        // Copies every property, including the revision id, so putProperties stores a new
        // revision.
        Map<String, Object> properties = new HashMap<>(dayHiking.getProperties());
        properties.put("PARENTID", "2");
        dayHiking.putProperties(properties);
        assertEquals(rows("Activities", Arrays.asList("Day Hiking")),
                rows(open(recreation, "{'view':'activities','site':'70002','parent':'Other Activities'}"), R.id.activity, R.id.name));
    }

    @Test
    public void siteScreenOpensFromANavWithoutParentOrSite() throws Exception {
        Activity recreation = tap(StartExample.start("single"), R.id.gridView1, "Recreation");

        // As a favorite opens it: no parent, so the list has no header row.
        Activity areas = open(recreation, "{'docType':'nav','label':'Day Hiking','site':'wnf','view':'sites','cid':'21:wnf'}");
        assertEquals(Arrays.asList("Mayflower Gulch Trailhead", "Peru Creek Trailhead"), rows(areas, R.id.site, R.id.name));
        assertEquals("Mayflower Gulch Trailhead", title(tap(areas, R.id.site, "Mayflower Gulch Trailhead")));
        assertEquals("Peru Creek Trailhead", title(tap(areas, R.id.site, "Peru Creek Trailhead")));

        // A site id that is not stored opens an empty screen.
        assertEquals("", title(open(recreation, "{'view':'sites','cid':'99999'}")));

        // A site kept as a favorite from a nav without a site field.
        open(recreation, "{'view':'sites','cid':'70001'}").findViewById(R.id.siteFavoriteButton).performClick();
        Activity again = open(recreation, "{'view':'sites','cid':'70001'}");
        assertEquals(View.VISIBLE, again.findViewById(R.id.siteUnfavoriteButton).getVisibility());
    }

    /** Opens the screen that Router picks for the nav, given as JSON as the nav documents are. */
    private static Activity open(Activity from, String nav) throws InterruptedException {
        // Router picks the screen from the nav's fields. follow then returns the activity it
        // started.
        Router.getInstance().displayNextView(from, new Gson().fromJson(nav, Nav.class));
        return StartExample.follow(RuntimeEnvironment.getApplication());
    }

    /** The names of the portal's forest activities under the given parent id (null: top level), sorted. */
    private static List<String> childActivities(JsonObject forest, String parentId) {
        List<String> names = new ArrayList<>();
        for (JsonElement act : forest.getAsJsonArray("ACTIVITIES")) {
            JsonElement parent = act.getAsJsonObject().get("PARENTID");
            // With null, matches only activities lacking PARENTID. Otherwise it compares
            // PARENTID's string form, so a number 1 and a string "1" both match "1".
            if (parentId == null ? parent == null : parent != null && parentId.equals(parent.getAsString())) {
                names.add(act.getAsJsonObject().get("@NAME").getAsString());
            }
        }
        // Sorted alphabetically, which is the order the screens are expected to use, so the file's
        // own order doesn't matter.
        Collections.sort(names);
        return names;
    }

    /** Taps the row of the list or grid that shows the label and returns the screen it opens. */
    public static Activity tap(Activity screen, int listId, String label) throws InterruptedException {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh and matches any text it shows, so any adapter works, not only
            // one holding Nav items.
            View row = list.getAdapter().getView(i, null, list);
            if (StartExample.shownTexts(row).contains(label)) {
                // Passes the adapter's real item id, unlike NavActivityTest.tap, which passes the
                // position.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return StartExample.follow(RuntimeEnvironment.getApplication());
            }
        }
        // The message lists every text the list shows, to show what was there instead.
        throw new AssertionError(label + " not in " + StartExample.shownTexts(list));
    }

    public static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.customActionBarTitle)).getText().toString();
    }

    public static String html(Activity screen, int webViewId) {
        // Moves the main looper 20 ms forward, so loads posted to it have run; the result is the
        // data of the last loadDataWithBaseURL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /** The header, then the names. */
    public static List<String> rows(String header, List<String> names) {
        // E.g. rows("Activities", ["A", "B"]) gives ["Activities", "A", "B"].
        List<String> texts = new ArrayList<>(Collections.singletonList(header));
        texts.addAll(names);
        return texts;
    }

    /** What each row of the list shows: the header's text, then each row's text view of the given id. */
    public static List<String> rows(Activity screen, int listId, int textId) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row without the requested text view falls back to navHeader, so header rows yield
            // their header text. A row with neither throws NullPointerException.
            TextView text = (TextView) (row.findViewById(textId) != null ? row.findViewById(textId) : row.findViewById(R.id.navHeader));
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
