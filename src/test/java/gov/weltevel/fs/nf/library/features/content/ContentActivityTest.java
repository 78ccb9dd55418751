/*
 * Checks the content screen reached from the About nav list. The first test taps rows and checks
 * that the HTML loaded into the screen's WebView contains the stub article file or an image tag.
 * The second feeds a table of URLs to the WebView's client, turns each started intent into a short
 * summary string, and compares it with the expected one. It also checks that a link to an article
 * the site lacks shows the no-content text.
 */
package gov.weltevel.fs.nf.library.features.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.nav.NavActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Articles shown from the nav list, and the routing of the links inside them. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /**
     * The stub site directory that the expected article files are read from.
     */
    private static final String SITE = "stubs/web/files/www.fs.weltevel.gov/Internet/";

    /** The HTML that the content screen's WebView was given. */
    private static String shown(Activity content) {
        // Advances the main looper by 50 ms of simulated time so a posted load can run, then
        // returns the data passed to the last loadDataWithBaseURL call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shadowOf((WebView) content.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
    }

    private static String file(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(SITE + path)), StandardCharsets.UTF_8);
    }

    @Test
    public void contentRowsShowTheirDownloadedArticleOrImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdapterView<?> list = NavActivityTest.open("About").findViewById(R.id.nav);

        NavActivityTest.tap(list, "Forest Overview");
        // The check uses contains, so the loaded page only has to include the article file's text.
        assertTrue(shown(StartExample.follow(app)).contains(file("fscontent/wnf-overview.html")));

        NavActivityTest.tap(list, "Fire Restrictions");
        assertTrue(shown(StartExample.follow(app)).contains(file("fsnews/wnf-fire-restrictions.html")));

        NavActivityTest.tap(list, "Visitor Map");
        // An image row is expected as an img tag pointing at the media URL, not as downloaded
        // HTML.
        assertTrue(shown(StartExample.follow(app)).contains("<img src=\"https://www.fs.weltevel.gov/Internet/FSE_MEDIA/wnf-visitor-map.jpg\""));
    }

    @Test
    public void linksRouteToTheScreensTheyNameAndAMissingArticleShowsNoContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdapterView<?> list = NavActivityTest.open("About").findViewById(R.id.nav);
        NavActivityTest.tap(list, "Forest Overview");
        WebView web = StartExample.follow(app).findViewById(R.id.content);

        String base = "androidwebdata://www.fs.weltevel.gov/";
        // Each row pairs a URL with the expected summary. An empty summary means no intent is
        // started and the client must return false.
        String[][] routes = {
                {base + "news-events/wnf-fire-restrictions", "ContentActivity wnf-fire-restrictions fsnews"},
                {base + "content/wnf-passes", "ContentActivity wnf-passes fscontent"},
                {base + "images/wnf-visitor-map", "ContentActivity wnf-visitor-map FSE_MEDIA"},
                {base + "recarea/12345", "SitesActivity 12345"},
                {base + "document/guide", "https://www.fs.weltevel.gov/Internet/FSE_DOCUMENTS/guide.pdf"},
                {base + "Internet/FSE_MEDIA/a.jpg", "https://www.fs.weltevel.gov/Internet/FSE_MEDIA/a.jpg"},
                {base + "wps/portal/https/www.example.gov/page", "https://www.example.gov/page"},
                {base + "wps/portal", ""},
                {base + "top", ""},
                {"https://www.fs.weltevel.gov/detail/wnf/home?cid=wnf-passes", "ContentActivity wnf-passes fscontent"},
                {"https://www.fs.weltevel.gov/news-events/item?cid=wnf-trail-opening", "ContentActivity wnf-trail-opening fsnews"},
                {"https://www.fs.weltevel.gov/recarea/wnf/recarea?actid=50", "ActivitiesActivity 50:"},
                {"https://www.fs.weltevel.gov/recarea/wnf/recarea?recid=99999", "https://www.fs.weltevel.gov/recarea/wnf/recarea?recid=99999"},
                {"https://www.example.gov/", "https://www.example.gov/"},
                {"about:blank", ""},
        };
        for (String[] route : routes) {
            boolean routed = web.getWebViewClient().shouldOverrideUrlLoading(web, route[0]);
            Intent next = shadowOf(app).getNextStartedActivity();
            // The summary is "" when no intent was started, and the data string for a VIEW intent.
            // Otherwise it is the class name after its last dot, followed by the Nav's cid, or by
            // selectedCid and selectedCidType. For example, ".features.content.ContentActivity"
            // with cid "wnf-passes" and type "fscontent" gives "ContentActivity wnf-passes
            // fscontent".
            String actual = next == null ? ""
                    : Intent.ACTION_VIEW.equals(next.getAction()) ? next.getDataString()
                    : next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + (next.hasExtra("selectedNav")
                    ? ((Nav) next.getSerializableExtra("selectedNav")).cid
                    : next.getStringExtra("selectedCid") + " " + next.getStringExtra("selectedCidType"));
            assertEquals(route[0], route[1], actual);
            // shouldOverrideUrlLoading must return true exactly for the rows that expect an
            // intent, and the URL serves as the failure message.
            assertEquals(route[0], !route[1].isEmpty(), routed);
        }

        // A link to an article that the site doesn't have: the download gives null.
        web.getWebViewClient().shouldOverrideUrlLoading(web, base + "content/wnf-missing");
        // The link still starts the content screen, which then shows the no-content text instead
        // of an article.
        assertTrue(shown(StartExample.follow(app)).contains("There is no content currently"));
    }
}
