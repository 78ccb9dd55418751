/*
 * Shows a list of feed items for the navigation entry passed in the launching intent. onCreate
 * sets up the custom action bar and the bottom navigation, reads the "selectedNav" extra, starts
 * an RSSDataController task on its uri and binds an AlertsAdapter to listData. When the network is
 * up, the task fetches and parses the feed off the main thread. When it is down, the task reads
 * the items stored locally under the same feature key. Its onPostExecute appends the items to
 * listData, notifies the adapter and hides the progress bar, so listData and itemAdapter are the
 * state that onCreate and the task share.
 */
package gov.weltevel.fs.nf.library.features.alerts;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.rss.RSSItem;
import gov.weltevel.fs.nf.library.features.rss.RSSParser;
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.ArrayList;

public class AlertsActivity extends AppCompatActivity {

    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;
    private ProgressBar mActiveIndicator;
    private Nav selectedNav;

    /**
     * This is the one list the adapter displays. The task only ever appends to it, and the shown
     * code never clears it.
     */
    public ArrayList<RSSItem> listData;
    public AlertsAdapter itemAdapter;

    private String mFeature = "alert";

    {
        // The list is created in the instance initializer, so it exists before onCreate hands it
        // to the adapter.
        listData = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        mActiveIndicator = (ProgressBar)findViewById(R.id.alertsProgressBar);
        // The bar stays visible while loading, and onPostExecute sets it to GONE whatever the
        // result.
        mActiveIndicator.setVisibility(View.VISIBLE);

        // Lock screen to portrait on phones, landscape on tablets
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Display Actionbar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        Toolbar parent =(Toolbar) getSupportActionBar().getCustomView().getParent();
        // Zero insets and zero padding let the custom action bar layout span the whole toolbar
        // width.
        parent.setContentInsetsAbsolute(0,0);
        parent.getContentInsetEnd();
        parent.setPadding(0,0,0,0);

        //Change Actionbar widgets.
        View view = getSupportActionBar().getCustomView();
        //ActionBar action Button 1 USDA.gov
        imageButtonUSDAPage = (ImageButton)view.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a Nav whose view is "browser" and passes it to Router instead of starting
                // an activity directly.
                Nav gotoNav = new Nav();
                gotoNav.docType = "nav";
                gotoNav.navType = "";
                gotoNav.view = "browser";
                gotoNav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
                Router.getInstance().displayNextView(AlertsActivity.this, gotoNav);
            }
        });

        //ActionBar action Button 2 Agency Page
        imageButtonAgencyPage = (ImageButton)view.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlertsActivity.this, AgencyActivity.class));
            }
        });

        // Change bottomNav Views.
        // bottomNav Button 1 Home (Menu)
        bottomNavHome = (LinearLayout)findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlertsActivity.this, MainActivity.class));
            }
        });

        //bottomNav Button 2 Favorites
        bottomNavFavorites = (LinearLayout)findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlertsActivity.this, FavoritesActivity.class));
            }
        });

        // enables or disables bottomNavFavorites button
        boolean fileExists = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB").exists();
        File filePath = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(filePath));

        if (!fileExists) {
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        } else {
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }

        // The extra must be present. Its navid and iconhex are logged, its label becomes the
        // title, and its uri is the feed address loaded below.
        selectedNav = (Nav)getIntent().getSerializableExtra("selectedNav");
        Log.d("DEBUG selectedNav navid", selectedNav.navid);
        Log.d("DEBUG selectedNav icon", selectedNav.iconhex);

        //Set Custom Actionbar title.
        TextView t = (TextView)view.findViewById(R.id.customActionBarTitle);
        t.setText(selectedNav.label);

        // The task starts before itemAdapter is assigned. This works because onPostExecute runs on
        // the main thread and cannot run until onCreate has returned.
        loadRSSData();

        ListView itemList = (ListView)findViewById(R.id.alerts);

        // The adapter gets listData itself, so items the task appends show up after
        // notifyDataSetChanged.
        itemAdapter = new AlertsAdapter(this, R.layout.alerts_cell, listData);
        itemList.setAdapter(itemAdapter);
    }

    private boolean isTablet() {
        // Masks the size class out of screenLayout, and LARGE or XLARGE counts as a tablet. For
        // example, a LARGE screen gives 3 >= 3, which is true, while a NORMAL screen gives 2,
        // which is false.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    private void loadRSSData() {
        // A new task is made on each call, since an AsyncTask instance can execute only once.
        RSSDataController gc = new RSSDataController();
        gc.execute(selectedNav.uri);
    }

    /**
     * Turns a feed uri into a list of RSSItem on a background thread and hands it to the UI
     * thread.
     */
    private class RSSDataController extends AsyncTask<String, Integer, ArrayList<RSSItem>> {
        @Override
        protected ArrayList<RSSItem> doInBackground(String... params) {
            ArrayList<RSSItem> items;

            String urlString = params[0];
            items = new ArrayList<>();

            // Online, the feed is parsed under the feature key "alert". Offline, the stored items
            // for that key are returned instead.
            boolean connected = DataManager.isInternetAvailable();
            if(connected) {
                RSSParser rssParser = new RSSParser();
                items = rssParser.parse(mFeature, urlString);

                // Only a non-empty parse replaces the stored items, so a feed that yields nothing
                // leaves the earlier copy for offline use.
                if(items.size()>0) {
                    RSSItem.refreshLocalRSSData(mFeature, items);
                }
            } else {
                items = RSSItem.getLocalRSSItems(mFeature);
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<RSSItem> result) {
            TextView noAlertsText = (TextView) findViewById(R.id.noAlertsTitle);
            // A null result and an empty result both show the no-alerts text and leave the list as
            // it was.
            if(result == null) {
                noAlertsText.setVisibility(View.VISIBLE);
            } else {
                if (result.size() == 0) {
                    noAlertsText.setVisibility(View.VISIBLE);
                } else {
                    noAlertsText.setVisibility(View.INVISIBLE);

                    // Items are appended in place rather than swapped in, because the adapter
                    // holds a reference to listData.
                    for(RSSItem n : result) {
                        listData.add(n);
                    }
                }
            }
            // This runs for every result, including null or empty ones, so the list redraws and
            // the spinner always goes away.
            itemAdapter.notifyDataSetChanged();
            mActiveIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Defers to the superclass only; nothing is saved or restored across pause and resume.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
