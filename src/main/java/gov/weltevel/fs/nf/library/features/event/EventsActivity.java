package gov.weltevel.fs.nf.library.features.event;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

@SuppressWarnings({"deprecation","all"})
public class EventsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;
    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private Nav selectedNav;
    // Event items are parsed and cached locally under this key. The refresh and the offline read
    // below must use the same value.
    private String mFeature = "event";
    private ProgressBar mActiveIndicator;
    // The adapter is built on this same list, so rows added here appear after
    // notifyDataSetChanged().
    public ArrayList<RSSItem> listData = new ArrayList<>();
    public EventsAdapter itemAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        /****************** Progress Bar Section *******************/
        mActiveIndicator = (ProgressBar)findViewById(R.id.eventsProgressBar);
        mActiveIndicator.setVisibility(View.VISIBLE);
        /************** End Progress Bar Section *******************/

        /*************** Device Orientation Section ****************/
        if (!isTablet()) {
            // Phones are locked to portrait and tablets to landscape, and exactly one of the two
            // branches runs.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        /********* End Device Orientation Section **********/

        /****************** Action Bar Section *********************/

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // This needs a theme that supplies a support action bar, or getSupportActionBar() returns
        // null and these calls throw.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        View customNav = getSupportActionBar().getCustomView();

        // gets the actionbar
        ActionBar actionBar = getSupportActionBar();

        // Commit styling changes to the actionbar
        Toolbar parent = (Toolbar)actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.getContentInsetEnd();
        parent.setPadding(0, 0, 0, 0);

        // Once the actionbar has been initialized the view can now be used to find UI components
        customNav = getSupportActionBar().getCustomView();


        // Set and enable the USDA page button in the custom actionbar
        imageButtonUSDAPage = (ImageButton) customNav.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Create the nav object
                Nav nav = new Nav();
                nav.docType = "nav";
                nav.navType = "";
                nav.view = "browser";
                nav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";

                // Set nav object to the router
                Router router = Router.getInstance();
                router.displayNextView(EventsActivity.this, nav);
            }
        });

        // Set and enable the agency page button in the custom actionbar
        imageButtonAgencyPage = (ImageButton) customNav.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(EventsActivity.this, AgencyActivity.class));
            }
        });

        /******************** END ACTION BAR SECTION ************************/

        /***************** Bottom Navigation Section *******************/
        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EventsActivity.this, MainActivity.class));
            }
        });

        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EventsActivity.this, FavoritesActivity.class));
            }
        });

        // If the FSFavoritesSQLiteDB Doesn't exist....
        // FOR DEBUGGING: To check the filepath run a "ls" command in via adb
        // adb shell "run-as gov.weltevel.fs.nf.library ls /data/data/gov.weltevel.fs.nf.library/databases"
        File database = this.getApplicationContext()
                .getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(database));

        if(database.exists() == false) {
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        }
        else {
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");

        }
        /************** End Bottom Navigation Section ******************/

        // The selected nav supplies the actionbar title and the feed URL
        selectedNav = (Nav) getIntent().getSerializableExtra("selectedNav");
        // A missing "selectedNav" extra makes the label access below throw NullPointerException.
        TextView title = (TextView) customNav.findViewById(R.id.customActionBarTitle);
        title.setText(selectedNav.label);

        // The task starts before itemAdapter is assigned. onPostExecute runs on the main thread
        // only after onCreate returns, and by then the adapter is set.
        loadRSSData();

        ListView lv = (ListView) findViewById(R.id.events);
        itemAdapter = new EventsAdapter(EventsActivity.this, R.layout.events_cell, listData);
        lv.setAdapter(itemAdapter);
        lv.setOnItemClickListener(this);
    }

    /**
     *  isTablet() determines whether or not the device is a phone or tablet
     *  If the screen dimensions are defined as "large" or "xlarge" return true
     *  otherwise return false
     */
    private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadRSSData() {
        String url = selectedNav.uri;
        // A null uri throws here. An empty uri starts no task, so the progress bar stays visible
        // and the no-events message is never shown.
        if (!url.isEmpty()) {
            new EventsDataController().execute(url);
        }
    }

    private class EventsDataController extends AsyncTask<String, Integer, ArrayList<RSSItem>>
    {
        @Override
        protected ArrayList<RSSItem> doInBackground(String... params)
        {
            String url = params[0];

            ArrayList<RSSItem> items = new ArrayList<RSSItem>();

            // When online, fresh items replace the cache only if at least one was parsed. An empty
            // parse leaves the stored items in place, but it is still the empty result that gets
            // shown. When offline, the cached items are shown.
            if (DataManager.isInternetAvailable()) { //If internet is connected
                RSSParser rssParser = new RSSParser();
                items = rssParser.parse(mFeature, url);

                if (items.size() > 0) {
                    // Replace the locally stored items with the fresh ones
                    RSSItem.refreshLocalRSSData(mFeature, items);
                }
            }
            else // If internet is not connected
            {
                items = RSSItem.getLocalRSSItems(mFeature);
            }

            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<RSSItem> items) {
            TextView noEventsTitle = (TextView) findViewById(R.id.noEventsTitle);
            // Null and empty results both show the no-events message. Items are appended to
            // listData rather than replacing it.
            if (items != null) {
                if(items.size() == 0) {
                    noEventsTitle.setVisibility(View.VISIBLE);
                }
                else {
                    noEventsTitle.setVisibility(View.INVISIBLE);
                    for (RSSItem row : items)
                    {
                        listData.add(row);
                    }
                }
            }
            else {
                noEventsTitle.setVisibility(View.VISIBLE);
            }

            itemAdapter.notifyDataSetChanged();

            mActiveIndicator.setVisibility(View.GONE);
        }
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // listAdapter is null, so nothing to measure.
            return;
        }
        // Each row is measured no wider than the list, with an unconstrained height, so it reports
        // its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // No convertView is passed, so a new row view is built for every position.
            View view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Get total height of the listView
        // Get height of divider
        // Get calculated height of view/row
        int divider = listView.getDividerHeight();
        // n rows have n - 1 dividers. For example, 3 rows of 100 px with a 2 px divider give 300 +
        // 2 * 2 = 304 px.
        int locTotalHeight = totalHeight + (divider * (listAdapter.getCount() - 1));
        params.height = locTotalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    // Item clicks are not handled.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
