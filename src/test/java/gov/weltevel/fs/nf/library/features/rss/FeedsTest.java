/*
 * Robolectric tests that open the News, Alerts and Events screens from the home grid and check
 * each list against the item titles and links read straight from the feed files under FEEDS. Every
 * test starts the app with StartExample.start("single") and opens a screen with tap. It then calls
 * listed, which pumps the main looper until the screen's progress bar is gone, before reading any
 * rows. Expected values come from itemTags, which pulls one tag out of each item with regular
 * expressions instead of an XML parser. setOffline clears the active network, so later taps must
 * list what an earlier online load stored.
 */
package gov.weltevel.fs.nf.library.features.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.alerts.AlertsActivity;
import gov.weltevel.fs.nf.library.features.content.ContentActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;

/**
 * The News, Alerts and Events screens, reached from their home-grid tiles, list the items of the
 * web stand-in's feeds, and the stored items when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * This path is relative to the test run's working directory; itemTags appends a feed file name
     * such as "news.xml".
     */
    private static final String FEEDS = "stubs/web/files/www.fs.weltevel.gov/wnf/rss/";

    @Test
    public void eachFeedScreenListsItsFeed() throws Exception {
        Activity home = StartExample.start("single");
        // Each screen has its own list and progress ids; alerts rows reuse rssTitle for their
        // title, while events rows use eventsTitle.
        assertEquals(feedTitles("news.xml"), listed(tap(home, "News"), R.id.rss, R.id.rssTitle, R.id.rssProgressBar));
        assertEquals(feedTitles("alerts.xml"), listed(tap(home, "Alerts"), R.id.alerts, R.id.rssTitle, R.id.alertsProgressBar));
        assertEquals(feedTitles("events.xml"), listed(tap(home, "Events"), R.id.events, R.id.eventsTitle, R.id.eventsProgressBar));
    }

    @Test
    public void alertRowsShowTheItemsCode() throws Exception {
        // The cast needs the Alerts tile to open AlertsActivity; listData is then read and
        // extended directly.
        AlertsActivity alerts = (AlertsActivity) tap(StartExample.start("single"), "Alerts");
        // Waits for the feed load first, so the coded item added next sits at the last position.
        listed(alerts, R.id.alerts, R.id.rssTitle, R.id.alertsProgressBar);
        RSSItem coded = new RSSItem();
        coded.code = "W";
        alerts.listData.add(coded);

        // A row made for a glyph and then reused for the coded item
        ListView list = (ListView) alerts.findViewById(R.id.alerts);
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(alerts.listData.size() - 1, row, list);
        // The text is read from the reused row, so this passes only if getView fills in the view
        // it was handed rather than returning a new one.
        assertEquals("W", ((TextView) row.findViewById(R.id.rssCode)).getText().toString());
    }

    @Test
    public void offlineListsStoredItemsOrShowsNone() throws Exception {
        Activity home = StartExample.start("single");
        // This first online load stores the news items; without it the offline News list would
        // have nothing to show.
        listed(tap(home, "News"), R.id.rss, R.id.rssTitle, R.id.rssProgressBar);
        setOffline();

        // stored items come back in docId order
        assertEquals(sorted(feedTitles("news.xml")), sorted(listed(tap(home, "News"), R.id.rss, R.id.rssTitle, R.id.rssProgressBar)));
        Activity alerts = tap(home, "Alerts");
        // Alerts was never loaded online in this test, so nothing is stored for it and the empty
        // list must be replaced by the noAlertsTitle view.
        assertEquals(Collections.emptyList(), listed(alerts, R.id.alerts, R.id.rssTitle, R.id.alertsProgressBar));
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.noAlertsTitle).getVisibility());
    }

    @Test
    public void refreshDeletesItemsNoLongerInTheFeed() throws Exception {
        Activity home = StartExample.start("single");
        RSSItem old = new RSSItem();
        old.title = "Old Notice";
        old.docId = "old_notice_rss";
        // Seeds storage under "rss" with an item that news.xml lacks; after the load the stored
        // titles must equal the feed's, so the seeded item has to be gone.
        RSSItem.refreshLocalRSSData("rss", Collections.singletonList(old));

        listed(tap(home, "News"), R.id.rss, R.id.rssTitle, R.id.rssProgressBar);
        List<String> stored = new ArrayList<>();
        for (RSSItem item : RSSItem.getLocalRSSItems("rss")) {
            stored.add(item.title);
        }
        assertEquals(sorted(feedTitles("news.xml")), sorted(stored));
    }

    @Test
    public void tapOpensContentOrBrowser() throws Exception {
        Activity home = StartExample.start("single");
        Activity news = tap(home, "News");
        ListView list = (ListView) news.findViewById(R.id.rss);
        listed(news, R.id.rss, R.id.rssTitle, R.id.rssProgressBar);

        list.performItemClick(null, 0, 0);
        Intent content = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
        // The expected cid is whatever follows "cid=" in the first item's link; a link ending
        // "cid=42" gives "42".
        assertEquals(feedLinks("news.xml").get(0).replaceAll(".*cid=", ""), content.getStringExtra("selectedCid"));
        assertEquals("fsnews", content.getStringExtra("selectedCidType"));

        // The last feed item is expected to open in a browser, with its link passed unchanged as
        // the intent data.
        int last = list.getCount() - 1;
        list.performItemClick(null, last, last);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(feedLinks("news.xml").get(last), browser.getDataString());
    }

    @Test
    public void relativeLinkOpensOnTheFeedHostAfterOtherTaps() throws Exception {
        Activity home = StartExample.start("single");
        RSSActivity news = (RSSActivity) tap(home, "News");
        ListView list = (ListView) news.findViewById(R.id.rss);
        listed(news, R.id.rss, R.id.rssTitle, R.id.rssProgressBar);
        RSSItem elsewhere = new RSSItem();
        elsewhere.link = "https://www.weltevel.gov/fire";
        RSSItem relative = new RSSItem();
        relative.link = "/wnf/fire/restrictions";
        news.listData.add(elsewhere);
        news.listData.add(relative);

        int last = news.listData.size() - 1;
        List<String> opened = new ArrayList<>();
        // Taps position 0 first, which opens ContentActivity with no intent data, so getDataString
        // gives null; then the absolute link; then the relative one.
        for (int position : new int[]{0, last - 1, last}) {
            list.performItemClick(null, position, position);
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
        // The relative link must resolve against the feed files' host, not the host of the
        // absolute link tapped just before it.
        assertEquals(Arrays.asList(null, elsewhere.link, "https://www.fs.weltevel.gov/wnf/fire/restrictions"), opened);
    }

    /** Taps the home-grid tile with the given label and returns the screen it opens. */
    private static Activity tap(Activity home, String label) throws InterruptedException {
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getCount(); i++) {
            if (label.equals(((Nav) grid.getItemAtPosition(i)).label)) {
                // The clicked view is built through the adapter rather than taken from the grid's
                // children.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return StartExample.follow(RuntimeEnvironment.getApplication());
            }
        }
        // Reached only when no Nav item carries the label, so the failure names the missing tile.
        throw new AssertionError("no tile " + label);
    }

    /** Waits until the screen's load is done, then returns the titles its list shows. */
    private static List<String> listed(Activity screen, int listId, int titleId, int progressId) throws InterruptedException {
        View progress = screen.findViewById(progressId);
        // Polls at most 200 times, 50 ms apart (about 10 seconds); each pass sleeps so background
        // work can finish, then idles the main looper so posted results reach the views. If the
        // bar never reaches GONE, the list is read anyway.
        for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = (ListView) screen.findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh with no convertView, so their text comes from the adapter's
            // data, not from what the ListView laid out.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private static List<String> sorted(List<String> values) {
        // Sorts in place and returns the same list, for comparisons where stored order differs
        // from feed order.
        Collections.sort(values);
        return values;
    }

    /** Takes the device off line: no active network. */
    public static void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what the screens are expected to treat as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static List<String> feedTitles(String feed) throws Exception {
        return itemTags(feed, "title");
    }

    private static List<String> feedLinks(String feed) throws Exception {
        return itemTags(feed, "link");
    }

    /** The text of the given tag of each item of a stand-in feed file. */
    private static List<String> itemTags(String feed, String tag) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(FEEDS + feed)), StandardCharsets.UTF_8);
        List<String> values = new ArrayList<>();
        // DOTALL lets one item span lines, and the lazy group stops at the first closing tag, so
        // items come back in file order.
        Matcher item = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL).matcher(xml);
        while (item.find()) {
            // Without DOTALL, a value broken across lines fails the assertTrue below. Only the
            // first match in each item is taken, and entities or CDATA stay as raw text.
            Matcher value = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(item.group(1));
            assertTrue(value.find());
            values.add(value.group(1));
        }
        return values;
    }
}
