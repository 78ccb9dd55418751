/*
 * Checks how the Recreation helper turns the portal JSON into Couchbase Lite documents. It tests
 * which site and site_activity documents exist after the start, how attribute names lose their
 * "@", how labelled groups are built, and when a refresh replaces the data. Refresh timing is set
 * by rewriting the "refreshedon" field of refresh_date_doc to a time in the past. Each test then
 * plants a marker site, site_99999, that isn't among the expected sites; if the marker disappears,
 * a refresh has rebuilt the stored data. Expected ids are rebuilt from the portal file: sites by
 * @ID or @FSRECID, and activities as site_<site>_activity_<activity @ID>, with "wnf" for the
 * forest's own activities.
 */
package gov.weltevel.fs.nf.library.features.recreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.couchbase.lite.Document;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.StartExample;

/**
 * The home screen's start stores the web stand-in's portal JSON as site and site_activity documents,
 * and refreshRecData repeats it only when the stored data is four hours old.
 */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest {

    @Test
    public void homeScreenRefreshesExpiredDataFromThePortalFile() throws Exception {
        // Reaching the Recreation screen after start means the start's refresh has already stored
        // the portal data that the first asserts compare.
        Activity recreation = SitesActivitiesTest.tap(StartExample.start("single"), R.id.gridView1, "Recreation");
        TreeSet<String> sites = new TreeSet<>();
        TreeSet<String> acts = new TreeSet<>();
        JsonObject forest = new JsonParser().parse(new FileReader(SitesActivitiesTest.PORTAL)).getAsJsonObject().getAsJsonObject("FOREST");
        sites.add(forest.get("@ID").getAsString());
        for (JsonElement act : forest.getAsJsonArray("ACTIVITIES")) {
            acts.add("site_wnf_activity_" + act.getAsJsonObject().get("@ID").getAsString());
        }
        for (JsonElement area : forest.getAsJsonArray("RECAREA")) {
            String id = area.getAsJsonObject().get("@FSRECID").getAsString();
            sites.add(id);
            for (JsonElement act : area.getAsJsonObject().getAsJsonArray("ACTIVITIES")) {
                acts.add("site_" + id + "_activity_" + act.getAsJsonObject().get("@ID").getAsString());
            }
        }
        assertEquals(sites, storedSites());
        assertEquals(acts, storedActs());

        // A fake site and one activity tied to it through SITE, which a refresh should remove.
        put("site_99999", "TYPE", "site", "SITE", "99999");
        put("site_99999_activity_1", "TYPE", "site_activity", "SITE", "99999", "ID", "1");
        // Five hours back puts the stored data past the four-hour limit.
        refreshedAgo(5 * 60 * 60 * 1000);
        // The bottom nav's home button starts the home screen again, and that start runs the
        // refresh.
        recreation.findViewById(R.id.bottomNavHomeID).performClick();
        StartExample.follow(RuntimeEnvironment.getApplication());
        // The refresh may finish after the click returns, so this polls every 50 ms for up to 200
        // tries (10 s) until the marker site is gone; the asserts below fail if it never goes.
        for (int i = 0; i < 200 && Recreation.getSite("99999") != null; i++) {
            Thread.sleep(50);
        }

        assertEquals(sites, storedSites());
        assertEquals(acts, storedActs());
        assertFalse(Recreation.isRecDataExpired());
        // Attribute names lose their "@"; the area gets its labelled values.
        Document heaton = Recreation.getSite("70001");
        assertEquals("Heaton Bay Campground", heaton.getProperty("NAME"));
        assertNull(heaton.getProperty("@NAME"));
        // Compares against the stored map's toString text, so the order of value and label inside
        // the entry matters.
        assertTrue(heaton.getProperty("ATAGLANCE").toString().contains("FEEDESCRIPTION={label=Fees, value=$22 per night}"));
        assertTrue(heaton.getProperty("GENERALINFO").toString().contains("label=Directions"));
        // An OPENSTATUS of "none" is dropped, so it gets no label either.
        assertNull(Recreation.getSite("70003").getProperty("OPENSTATUS"));
        assertFalse(Recreation.getSite("70003").getProperty("ATAGLANCE").toString().contains("OPENSTATUS"));
    }

    @Test
    public void refreshRecDataRefreshesOnlyDataFourHoursOld() throws Exception {
        StartExample.start("single");
        put("site_99999", "TYPE", "site", "SITE", "99999");

        // One minute short of four hours: the data is not expired yet, so the marker must survive.
        refreshedAgo(4 * 60 * 60 * 1000 - 60 * 1000);
        Recreation.refreshRecData();
        assertNotNull(Recreation.getSite("99999"));

        // Exactly four hours counts as expired. The marker must be gone as soon as refreshRecData
        // returns, so this refresh has to finish inside the call.
        refreshedAgo(4 * 60 * 60 * 1000);
        Recreation.refreshRecData();
        assertNull(Recreation.getSite("99999"));
    }

    @Test
    public void injectObjectAddsTheLabelsOfTheAttributesPresent() throws Exception {
        StartExample.start("single");
        // OPENSEASON is an empty array, with no first entry to take, so it gets no labelled value.
        JsonObject area = new JsonParser().parse("{\"FEEDESCRIPTION\":\"No fee\",\"OPENSEASON\":[]}").getAsJsonObject();

        Recreation.injectObject(new String[] {"ATAGLANCE", "GENERALINFO", "NOSUCHSET"}, area);

        // Labelled values go under a "0" key. Only FEEDESCRIPTION is present among the ATAGLANCE
        // attributes, so only it appears, labelled "Fees".
        assertEquals("{\"0\":{\"FEEDESCRIPTION\":{\"value\":\"No fee\",\"label\":\"Fees\"}}}", area.get("ATAGLANCE").toString());
        // Neither GENERALINFO's attributes nor an unknown set name create a key.
        assertFalse(area.has("GENERALINFO"));
        assertFalse(area.has("NOSUCHSET"));

        // A listed attribute takes its first entry when that is a plain value.
        JsonObject listed = new JsonParser().parse("{\"OPENSEASON\":[\"Year round\"],\"FEEDESCRIPTION\":[{\"AMOUNT\":\"5\"}]}").getAsJsonObject();
        Recreation.injectObject(new String[] {"ATAGLANCE"}, listed);
        // FEEDESCRIPTION's first entry is an object, not a plain value, so it is left out.
        // String.valueOf turns a missing ATAGLANCE into "null" instead of throwing.
        assertEquals("{\"0\":{\"OPENSEASON\":{\"value\":\"Year round\",\"label\":\"Open Season\"}}}", String.valueOf(listed.get("ATAGLANCE")));
    }

    private static TreeSet<String> storedSites() {
        TreeSet<String> stored = new TreeSet<>();
        for (Document doc : Recreation.getAllSites()) {
            // Sites compare by their SITE property, not by document id.
            stored.add((String) doc.getProperty("SITE"));
        }
        return stored;
    }

    private static TreeSet<String> storedActs() {
        TreeSet<String> stored = new TreeSet<>();
        for (Document doc : Recreation.getAllSiteActs()) {
            // Activities compare by document id, which holds both the site and the activity id.
            stored.add(doc.getId());
        }
        return stored;
    }

    private static void put(String id, String... keysAndValues) throws Exception {
        Map<String, Object> properties = new HashMap<>();
        // Reads keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        GlobalVariables.dB.getDocument(id).putProperties(properties);
    }

    private static void refreshedAgo(long millis) throws Exception {
        Document doc = GlobalVariables.dB.getDocument("refresh_date_doc");
        // Copies every current property, including the revision id, so putProperties saves a new
        // revision of the same document.
        Map<String, Object> properties = new HashMap<>(doc.getProperties());
        // Fixes the US locale so the formatted digits don't depend on the default locale.
        properties.put("refreshedon", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US)
                .format(new Date(System.currentTimeMillis() - millis)));
        doc.putProperties(properties);
    }
}
