package gov.weltevel.fs.nf.library.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.couchbase.lite.android.AndroidContext;

import gov.weltevel.fs.nf.library.Config;
import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.alerts.AlertsActivity;
import gov.weltevel.fs.nf.library.features.contactus.ContactUsActivity;
import gov.weltevel.fs.nf.library.features.content.ContentActivity;
import gov.weltevel.fs.nf.library.features.event.EventsActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.forest.Forest;
import gov.weltevel.fs.nf.library.features.gallery.GalleryActivity;
import gov.weltevel.fs.nf.library.features.map.FSMapActivity;
import gov.weltevel.fs.nf.library.features.multiforests.MultiForestsInfoActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.nav.NavActivity;
import gov.weltevel.fs.nf.library.features.nearme.NearmeActivity;
import gov.weltevel.fs.nf.library.features.recreation.ActivitiesActivity;
import gov.weltevel.fs.nf.library.features.recreation.SitesActivity;
import gov.weltevel.fs.nf.library.features.rss.RSSActivity;

/**
 * Opens the screen that a Nav names in its view, or the home screen of a forest.
 *
 * Views: "nav" (and any other or empty view) NavActivity, "sites" SitesActivity, "activities"
 * ActivitiesActivity, "map" FSMapActivity, "rss" RSSActivity, "alerts" AlertsActivity, "events"
 * EventsActivity, "gallery" GalleryActivity, "nearme" NearmeActivity, all with the Nav as
 * "selectedNav"; "content" ContentActivity with "selectedCid", "selectedCidType" and
 * "selectedTitle"; "contactus" ContactUsActivity with "navid"; "agency" AgencyActivity;
 * "favorites" FavoritesActivity; "browser" and "website" open the Nav's uri
 * outside the app. A Nav with a pkgname opens that app's store page.
 */
public class Router {

    private static final String TAG = "Router";

    private static Router sInstance;

    private Router() {
    }

    public static synchronized Router getInstance() {
        if (sInstance == null) {
            sInstance = new Router();
        }
        return sInstance;
    }

    /** Shows the screen named by nav.view.
     *
     * @param context - the calling context
     * @param nav - the navigation entry
     */
    public void displayNextView(Context context, Nav nav) {
        Log.d(TAG, "view " + nav.view);

        if (nav.pkgname != null && !nav.pkgname.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.GooglePlay.PlayStore + nav.pkgname));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.GooglePlay.PlayURI + nav.pkgname));
            }
            start(context, intent);
            return;
        }

        String view = nav.view == null ? "" : nav.view.toLowerCase();
        Intent intent;
        switch (view) {
            case "browser":
            case "website":
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(nav.uri)));
                return;
            case "content":
                intent = new Intent(context, ContentActivity.class);
                intent.putExtra("selectedCid", nav.cid);
                intent.putExtra("selectedCidType", nav.cidType);
                intent.putExtra("selectedTitle", nav.label);
                start(context, intent);
                return;
            case "contactus":
                intent = new Intent(context, ContactUsActivity.class);
                intent.putExtra("navid", nav.navid);
                start(context, intent);
                return;
            case "agency":
                start(context, new Intent(context, AgencyActivity.class));
                return;
            case "favorites":
                start(context, new Intent(context, FavoritesActivity.class));
                return;
            case "sites":
                intent = new Intent(context, SitesActivity.class);
                break;
            case "activities":
                intent = new Intent(context, ActivitiesActivity.class);
                break;
            case "map":
                intent = new Intent(context, FSMapActivity.class);
                break;
            case "rss":
                intent = new Intent(context, RSSActivity.class);
                break;
            case "alerts":
                intent = new Intent(context, AlertsActivity.class);
                break;
            case "events":
                intent = new Intent(context, EventsActivity.class);
                break;
            case "gallery":
                intent = new Intent(context, GalleryActivity.class);
                break;
            case "nearme":
                intent = new Intent(context, NearmeActivity.class);
                break;
            default:
                intent = new Intent(context, NavActivity.class);
                break;
        }
        intent.putExtra("selectedNav", nav);
        start(context, intent);
    }

    /** Opens a forest: its bundled database and home screen, or its information screen when it
     * has no bundled database. The database is named by forestDbName and upgraded when it holds
     * no forest or the build in db.properties differs from the one stored in it.
     *
     * @param context - the calling context
     * @param forest - a forest-config entry
     */
    public void displayNextView(Context context, Forest forest) {
        String code = forest.site;
        Integer build = Config.dB.forestBuild(code);

        if (build > 0) {
            String dbName = forestDbName(code);
            CBLite cbLite = new CBLite(new AndroidContext(context), context.getAssets());
            GlobalVariables.dB = cbLite.openDatabase(dbName);
            GlobalVariables.currentdBName = dbName;
            GlobalVariables.forest = Forest.getForest();

            if (GlobalVariables.forest == null || !build.equals(GlobalVariables.forest.dBbuildnumber)) {
                GlobalVariables.dB.close();
                GlobalVariables.dB = cbLite.upgradeDatabase(dbName);
                GlobalVariables.forest = Forest.getForest();
            }
            start(context, new Intent(context, MainActivity.class));
        } else {
            Intent intent = new Intent(context, MultiForestsInfoActivity.class);
            intent.putExtra("selectedForest", forest);
            start(context, intent);
        }
    }

    /** Opens the map zoomed to the given sites.
     *
     * @param context - the calling context
     * @param nav - the navigation entry, passed as "selectedNav"
     * @param siteNames - names of the sites, passed as "sitenames"
     */
    public void displayMap(Context context, Nav nav, String[] siteNames) {
        Intent intent = new Intent(context, FSMapActivity.class);
        intent.putExtra("selectedNav", nav);
        intent.putExtra("sitenames", siteNames);
        start(context, intent);
    }

    /** Shows a message with an OK button.
     *
     * @param context - an activity context
     * @param title - dialog title
     * @param message - dialog text
     */
    public void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The Couchbase Lite database name of a forest: "db_" and the forest code in lower case, any
     * character that database names do not allow replaced by "_". Its data asset is
     * "&lt;name&gt;.json".
     */
    private static String forestDbName(String code) {
        return "db_" + code.toLowerCase().replaceAll("[^a-z0-9_$()+-]", "_");
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
