/*
 * Robolectric tests of the home screen's live rows and the taps that leave the app. Each test
 * starts the app through StartExample.start and reads its expected values from the bundled asset
 * db.json or from the stub web files, so the assertions follow the data rather than fixed strings.
 * The first test checks the weather row against a stub observation, the second checks that
 * destroying a home screen ends the timer thread it started, and the third checks the intents
 * fired by the social media row, the spotlight pager, the action bar and the share button.
 */
package gov.weltevel.fs.nf.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.couchbase.lite.android.AndroidContext;

import gov.weltevel.fs.nf.library.features.weather.Weather;
import gov.weltevel.fs.nf.library.helper.CBLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The home screen's live rows and the taps that leave the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Returns the first asset entry whose _id equals id, or throws an AssertionError carrying the
     * id, so a missing fixture fails the test by name. Every entry must have an _id, because
     * Gson's get returns null for an absent member and getAsString would then throw.
     */
    private static JsonObject bundled(String id) throws Exception {
        for (JsonElement e : new JsonParser().parse(new FileReader("src/main/assets/db.json")).getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get("_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void weatherRowShowsTheServiceObservationAndTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject doc = bundled("weather_wnf_dillon");
        // The stub file name is the query string with the document's long and lat, so long "A" and
        // lat "B" read the file "MapClick.php?lon=A&FcstType=json&lat=B".
        JsonObject observation = new JsonParser().parse(new FileReader("stubs/web/files/forecast.weather.gov/MapClick.php?lon="
                + doc.get("long").getAsString() + "&FcstType=json&lat=" + doc.get("lat").getAsString()))
                .getAsJsonObject().getAsJsonObject("currentobservation");
        // The row is expected to show the temperature with a degree sign and " F" appended, so a
        // Temp of "72" must appear as "72° F".
        String temp = observation.get("Temp").getAsString() + "\u00B0 F";
        String desc = observation.get("Weather").getAsString();

        Activity home = StartExample.start("single");
        GridView row = home.findViewById(R.id.weatherGridView);
        List<String> shown = null;
        // Polls up to 200 times with a 50 ms sleep, about ten seconds in all, and idles the main
        // looper so posted updates run. Each round builds a new view for position 0 from the
        // adapter, and the loop ends as soon as the description appears. If it never does, the
        // assertion below prints the last texts collected.
        for (int i = 0; i < 200 && (shown == null || !shown.contains(desc)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = StartExample.shownTexts(row.getAdapter().getView(0, null, row));
        }
        assertTrue(shown.toString(), shown.contains(doc.get("label").getAsString()) && shown.contains(temp) && shown.contains(desc));
        // Opens the database named by GlobalVariables.currentdBName separately, to check that the
        // raw Temp value without the suffix was stored on the document, and closes it afterwards.
        CBLite stored = new CBLite(new AndroidContext(app), GlobalVariables.currentdBName);
        assertEquals(observation.get("Temp").getAsString(), stored.getDatabase().getExistingDocument("weather_wnf_dillon").getProperty("temp"));
        stored.closeDB();
        // The Weather lookup by the document's wid must give the same label that the row shows.
        assertEquals(doc.get("label").getAsString(), Weather.getWeather(doc.get("wid").getAsString()).label);

        // Tapping the first tile must start a VIEW intent for the document's uri.
        row.performItemClick(row.getAdapter().getView(0, null, row), 0, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(doc.get("uri").getAsString(), browser.getDataString());
    }

    @Test
    public void destroyingTheHomeScreenEndsItsSpotlightTimer() throws Exception {
        StartExample.start("single");
        // The first start comes before the thread snapshot, so its threads are already in before.
        // Only the threads added while this second MainActivity is set up count, and
        // java.util.Timer names its threads "Timer-" followed by a number, so exactly one timer is
        // expected.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());

        // After destroy, the test waits up to two seconds for that timer thread to end, and the
        // thread must no longer be alive.
        home.destroy();
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void socialMediaSpotlightUsdaAndShareOpenTheirTargets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = StartExample.start("single");

        GridView social = home.findViewById(R.id.socialmediaGridView);
        // The first social media tile must open the uri of the socialmedia_wnf_facebook document.
        social.performItemClick(social.getAdapter().getView(0, null, social), 0, 0);
        assertEquals(bundled("socialmedia_wnf_facebook").get("uri").getAsString(),
                shadowOf(app).getNextStartedActivity().getDataString());

        ViewPager spotlights = home.findViewById(R.id.spotlightViewPager);
        // Tapping the first spotlight image opens the document's imguri, not its uri.
        spotlights.getChildAt(0).findViewById(R.id.spotlightImageView).performClick();
        assertEquals(bundled("spotlight_wnf_arnica").get("imguri").getAsString(),
                shadowOf(app).getNextStartedActivity().getDataString());
        // Swiped to the last page and back: the pager keeps the shown page and its neighbour only.
        spotlights.setCurrentItem(2, false);
        // Passing false skips the scroll animation, so the page changes take effect at once,
        // before the child count is read.
        spotlights.setCurrentItem(0, false);
        assertEquals(2, spotlights.getChildCount());

        // The USDA button sits in the action bar's custom view, not in the activity layout, and it
        // opens a fixed address.
        View bar = ((MainActivity) home).getSupportActionBar().getCustomView();
        bar.findViewById(R.id.customActionBarUSDAPage).performClick();
        Intent usda = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, usda.getAction());
        assertEquals("https://www.weltevel.gov/wps/portal/usda/usdahome", usda.getDataString());

        // One sharing app installed: the chooser offers it with the config's share block.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Compose";
        twitter.nonLocalizedLabel = "Twitter";
        // Registers the entry for ACTION_SEND with type text/plain, so that package manager
        // queries for that intent find this one app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        home.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        JsonObject share = bundled("config").getAsJsonObject("share");
        // The chooser intent wraps the targeted send intent in EXTRA_INTENT, and that intent must
        // be bound to the registered package.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(share.get("subject").getAsString(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text joins the config's info and link with a newline, so info "I" and link
        // "L" give "I\nL".
        assertEquals(share.get("info").getAsString() + "\n" + share.get("link").getAsString(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
