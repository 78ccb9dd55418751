/*
 * Shows one RSS feed as a list. onCreate reads the Nav passed in the launching Intent under
 * "selectedNav", sets up the custom action bar and footer buttons, and starts RSSDataController
 * with that Nav's uri. The task fetches and parses the feed off the UI thread, or reads the stored
 * items, and onPostExecute appends the results to listData, which is the same list the RSSAdapter
 * renders. A tap on a row builds a new Nav from that item and hands it to Router: as in-app
 * content when the link carries a cid query parameter, or as a browser view otherwise.
 */
package gov.weltevel.fs.nf.library.features.rss;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class RSSActivity extends AppCompatActivity implements AdapterView.OnItemClickListener  {

    private Nav selectedNav;
    private ImageButton imageButtonUSDAPage, imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;
    /**
     * Feature key used for both parsing and local storage; because it is fixed, every feed opened
     * here is stored under "rss", and a successful refresh replaces whatever any feed stored under
     * that key.
     */
    private String mFeature = "rss";
    public  RSSAdapter itemAdapter;
    /**
     * Backing list shared with itemAdapter by reference; it starts empty, is filled only in
     * onPostExecute, and onItemClick indexes it by row position.
     */
    public ArrayList<RSSItem> listData = new ArrayList <>();
    private ProgressBar mActiveIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);

        // limit to portrait on phones
        if(!isTablet()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // force landscape on tablets
        if(isTablet()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // configure the action bar to be a custom one (with icons)
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        // remove the ActionBar insets and padding
        Toolbar parent = (Toolbar)getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        parent.getContentInsetEnd();
        parent.setPadding(0, 0, 0, 0);

        // set up action bar
        View view = getSupportActionBar().getCustomView();

        // progress bar wheel
        mActiveIndicator = (ProgressBar) findViewById(R.id.rssProgressBar);
        // Shown while loading; onPostExecute hides it whatever the result.
        mActiveIndicator.setVisibility(View.VISIBLE);

        // set up USDA webpage button
        imageButtonUSDAPage = (ImageButton) view.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A one-off Nav built here rather than taken from the Intent; it carries only a
                // view type and a uri for Router.
                Nav navItem = new Nav();
                navItem.docType = "nav";
                navItem.navType = "";
                navItem.view = "browser";
                navItem.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
                Router.getInstance().displayNextView(RSSActivity.this, navItem);
            }
        });
        // set up Agency page button
        imageButtonAgencyPage = (ImageButton) view.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RSSActivity.this, AgencyActivity.class));
            }
        });

        // Footer nav icon events assignment
        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RSSActivity.this, MainActivity.class));
                return;
            }
        });

        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RSSActivity.this, FavoritesActivity.class));
            }
        });

        /** Grey out Favorites nav icon if SQLite DB not found */
        Context context = getApplicationContext();
        // Checked once when the activity is created, so a database file created later leaves the
        // icon disabled until this activity is created again.
        File f = context.getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH",String.valueOf(f));
        if (!f.exists()) {
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        } else {
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND","DATABASE FOUND");
        }


        Intent intent = getIntent();
        // The launching Intent must carry a Nav under "selectedNav"; without it, the label and uri
        // reads below fail with a NullPointerException.
        selectedNav = (Nav) intent.getSerializableExtra("selectedNav");

        TextView tTitle =  (TextView) view.findViewById(R.id.customActionBarTitle);
        tTitle.setText(selectedNav.label);

        // The load starts before itemAdapter is assigned below; onPostExecute is delivered through
        // the main thread's queue, so it cannot run until onCreate has returned and the adapter
        // exists.
        loadRSSData();

        ListView mainListView = (ListView) findViewById( R.id.rss );
        itemAdapter = new RSSAdapter(this, R.layout.rss_cell, listData  );

        // Assign adapter to ListView
        mainListView.setAdapter(itemAdapter);
        mainListView.setOnItemClickListener(this);

    }

    /**
     * Masks the size bits out of screenLayout and treats large and extra-large screens as tablets;
     * small, normal and undefined sizes count as phones.
     */
    private boolean isTablet(){

        int screenLayout = getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            return true;
        return false;
    }

    private void loadRSSData(){
        new RSSDataController().execute(selectedNav.uri);
    }

    private class RSSDataController extends AsyncTask<String, Integer, ArrayList<RSSItem>> {

        // fetches the feed when online, otherwise falls back to the locally stored items
        protected ArrayList<RSSItem> doInBackground(String... urls) {

            String mURL = urls[0];
            ArrayList<RSSItem> items = new ArrayList<>();

            // An online fetch that yields nothing leaves the stored items untouched, and the
            // stored items are shown instead.
            if(DataManager.isInternetAvailable()) {
                RSSParser parser = new RSSParser();
                items = parser.parse(mFeature, mURL);
                // Non-empty results first replace the stored set for this feature, so the stored
                // copy follows the newest fetch.
                if (items.size() > 0) {
                    RSSItem.refreshLocalRSSData(mFeature, items);
                } else {
                    items = RSSItem.getLocalRSSItems(mFeature);
                }
            }else{
                items = RSSItem.getLocalRSSItems(mFeature);
            }

            return items;
        }

        // Executes in UI thread, after the parsing process
        protected void onPostExecute(ArrayList<RSSItem> items) {
            TextView noData = (TextView) findViewById(R.id.noRSSTitle);
            // Items are appended without clearing listData; with one load per onCreate, the list
            // is still empty when this runs.
            if (items != null ){
                if(items.size() == 0 ){
                    noData.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the empty-feed label's space in the layout.
                    noData.setVisibility(View.INVISIBLE);
                    for (RSSItem item : items) {
                        listData.add(item);
                    }
                }
            } else{
                noData.setVisibility(View.VISIBLE);
            }
            // The adapter reads listData directly, so this call is what makes the new rows appear.
            itemAdapter.notifyDataSetChanged();
            mActiveIndicator.setVisibility(View.GONE);

        }
    }


    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position,
                            long arg3) {

        // position maps straight into listData because that list is the adapter's backing list.
        RSSItem item = listData.get(position);
        // rssNav is a fresh Nav for each click, so selectedNav keeps the feed's own uri, and no
        // field set for one item remains for a later one.
        Nav rssNav = new Nav();

        try {
            // A relative link is resolved against the feed's own address.
            URL mURL = new URL(new URL(selectedNav.uri), item.link);
            // The round trip through URI checks the resolved URL's syntax, which can throw
            // URISyntaxException, and yields an android Uri for reading the query string.
            Uri uri = Uri.parse(mURL.toURI().toString());

            // A cid query parameter marks the link as in-app content: for a link ending in
            // ?cid=42, rssNav gets cid "42", cidType "fsnews" and the "content" view, and no uri.
            String mCid = uri.getQueryParameter("cid");

            if(mCid!=null){
                rssNav.cid = mCid;
                rssNav.cidType= "fsnews";
                rssNav.label = item.title;
                rssNav.view = "content";
            }else {
                rssNav.label = item.title;
                rssNav.view = "browser";
                if (mURL.getHost()==null) {
                    Uri muri = Uri.parse(selectedNav.uri);
                    String muriString = muri.getScheme()+"://"+muri.getHost();
                    rssNav.uri = muriString + item.link;
                } else{
                    rssNav.uri = mURL.toString();
                }
            }

            Router.getInstance().displayNextView(RSSActivity.this, rssNav);
        } catch (MalformedURLException e) {
            // A link that cannot be turned into a URL or URI only logs the stack trace, and no
            // view is opened for that tap.
            e.printStackTrace();
        } catch (URISyntaxException e){
            e.printStackTrace();
        }
    }
}
