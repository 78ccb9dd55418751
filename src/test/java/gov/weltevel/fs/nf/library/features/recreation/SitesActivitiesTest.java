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
import java.util.Collections;
import java.util.List;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.map.FSMapActivity;

/**
 * The site and activity screens, reached from the home grid's Recreation tile, show the portal
 * data that the start's refresh stored from the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesActivitiesTest {

    public static final String PORTAL = "stubs/web/files/www.fs.weltevel.gov/Internet/extract/control/json/wnf.json";

    @Test
    public void siteAndActivityOpenByTaps() throws Exception {
        JsonObject forest = new JsonParser().parse(new FileReader(PORTAL)).getAsJsonObject().getAsJsonObject("FOREST");
        Activity recreation = tap(StartExample.start("single"), R.id.gridView1, "Recreation");

        Activity site = tap(recreation, R.id.nav, "Recreation Sites");
        assertEquals(forest.get("@NAME").getAsString(), title(site));
        assertTrue(html(site, R.id.sitedesc).contains(forest.get("RECAREADESCRIPTION").getAsString()));

        Activity activities = tap(recreation, R.id.nav, "Activities");
        assertEquals(rows("Activities", childActivities(forest, null)), rows(activities, R.id.activity, R.id.name));

        Activity camping = tap(activities, R.id.activity, "Camping");
        assertEquals("Camping", title(camping));
        assertEquals(rows("Activities", childActivities(forest, "1")), rows(camping, R.id.activity, R.id.name));

        // Campground Camping has no child activities, so its screen lists the areas that offer it.
        Activity campground = tap(camping, R.id.activity, "Campground Camping");
        List<String> areas = new ArrayList<>();
        JsonObject heaton = null;
        for (JsonElement area : forest.getAsJsonArray("RECAREA")) {
            if (area.getAsJsonObject().toString().contains("\"@ID\":\"11\"")) {
                areas.add(area.getAsJsonObject().get("@NAME").getAsString());
                heaton = area.getAsJsonObject();
            }
        }
        assertEquals(rows("Campground Camping Areas", areas), rows(campground, R.id.activity, R.id.name));

        Activity area = tap(campground, R.id.activity, areas.get(0));
        assertEquals(heaton.get("@NAME").getAsString(), title(area));
        String html = html(area, R.id.sitedesc);
        assertTrue(html, html.contains(heaton.get("RECAREADESCRIPTION").getAsString()));
        assertTrue(html, html.contains("<b>Fees:</b>   " + heaton.get("FEEDESCRIPTION").getAsString()));
        assertTrue(html, html.contains("<b>Directions:</b>   " + heaton.get("DIRECTIONS").getAsString()));

        area.findViewById(R.id.sitemapButton).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FSMapActivity.class.getName(), map.getComponent().getClassName());
        assertArrayEquals(new String[] {areas.get(0)}, map.getStringArrayExtra("sitenames"));

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "Compose";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
        area.findViewById(R.id.siteshareButton).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(heaton.get("@NAME").getAsString(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(heaton.get("RECAREAURL").getAsString()));
    }

    /** The names of the portal's forest activities under the given parent id (null: top level), sorted. */
    private static List<String> childActivities(JsonObject forest, String parentId) {
        List<String> names = new ArrayList<>();
        for (JsonElement act : forest.getAsJsonArray("ACTIVITIES")) {
            JsonElement parent = act.getAsJsonObject().get("PARENTID");
            if (parentId == null ? parent == null : parent != null && parentId.equals(parent.getAsString())) {
                names.add(act.getAsJsonObject().get("@NAME").getAsString());
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Taps the row of the list or grid that shows the label and returns the screen it opens. */
    public static Activity tap(Activity screen, int listId, String label) throws InterruptedException {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (StartExample.shownTexts(row).contains(label)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return StartExample.follow(RuntimeEnvironment.getApplication());
            }
        }
        throw new AssertionError(label + " not in " + StartExample.shownTexts(list));
    }

    public static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.customActionBarTitle)).getText().toString();
    }

    public static String html(Activity screen, int webViewId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /** The header, then the names. */
    public static List<String> rows(String header, List<String> names) {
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
            TextView text = (TextView) (row.findViewById(textId) != null ? row.findViewById(textId) : row.findViewById(R.id.navHeader));
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
