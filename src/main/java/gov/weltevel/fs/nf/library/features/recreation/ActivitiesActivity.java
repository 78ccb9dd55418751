/*
 * Shows one level of a site-and-activity drill-down: a list that holds either the activities of a
 * site or the sites for an activity, with an optional HTML description of the activity above it in
 * a WebView. onCreate takes the Nav passed in the intent and derives the site and activity ids
 * from its site and cid fields. It then calls getActivityDescription, which also fills
 * mSelectedActivityName, and getData, which may switch the row label key and next view to site
 * mode. The title, header and adapter all read these results, so that order matters, and a row tap
 * writes the picked ids back into the same Nav before handing it to Router.
 */
package gov.weltevel.fs.nf.library.features.recreation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.couchbase.lite.Document;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.FSWebClient;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivitiesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ActivitiesAdapter adapter;
    private ListView listView;

    /**
     * Rows of the list; list position p maps to index p - 1 here because the header sits at
     * position 0.
     */
    private List<Document> mData = new ArrayList<Document>();

    /**
     * Property key read for each row's label, by the adapter and by onItemClick; getData switches
     * it to "SITENAME" when it falls back to site rows.
     */
    private String mName = "NAME";

    /**
     * View name put on the Nav after a tap: "activities" while rows are activities, "sites" once
     * getData falls back to site rows.
     */
    private String mNextView = "activities";

    private WebView mWebView;

    /**
     * Filled by getActivityDescription from the activity document's NAME; when it stays empty the
     * title falls back to the Nav label.
     */
    private String mSelectedActivityName = "";
    private String mSelectedActivityId = "";
    private String mSelectedSiteName = "";
    private String mSelectedSiteId = "";

    private Nav selectedNav;
    private Timer timer;

    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);

        //lock phones in portrait and tablets in landscape
        if (!isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /*
            Sets up custom action bar
        */
        //prep the action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Inflate your custom layout
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        Toolbar parent =(Toolbar) getSupportActionBar().getCustomView().getParent();
        // Zero insets and padding let the custom action bar view span the whole toolbar.
        parent.setContentInsetsAbsolute(0, 0);
        parent.getContentInsetEnd();
        parent.setPadding(0,0,0,0);

        View v = getSupportActionBar().getCustomView();

        //using the custom view defined, add a click event to the imageButtonUSDAPage title
        imageButtonUSDAPage = v.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Nav nav = new Nav();
                nav.docType = "nav";
                nav.navType = "";
                nav.view = "browser";
                nav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";

                Router.getInstance().displayNextView(ActivitiesActivity.this, nav);
            }
        });

        //using the custom view defined, add a click event to the agencyPage
        imageButtonAgencyPage = v.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent( ActivitiesActivity.this, AgencyActivity.class);
                startActivity(intent);
            }
        });

        bottomNavHome = findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent( ActivitiesActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        bottomNavFavorites = findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent( ActivitiesActivity.this, FavoritesActivity.class);
                startActivity(intent);
            }
        });

        //lets check to see if the favorites database exists
        File database = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(database));

        if(!database.exists()) {
            //database does not exist, so we will disable the bottom navigation button for favorites
            bottomNavFavorites.setEnabled(false);

            //but lets also add a log says the favorites database file could not be found
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        } else {
            //database exists, so we will leave the bottom navigation button for favorites active
            bottomNavFavorites.setEnabled(true);

            //lets also add a log so we can tell in the app the favorites database file was found
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }

        selectedNav = (Nav) getIntent().getSerializableExtra("selectedNav");

        // Site id comes from the nav; the cid may carry "activityId:siteId"
        mSelectedActivityId = "none";
        // The activity id starts as "none", which getActivityDescription and getData treat as no
        // activity. A cid of "A1:S9" gives activity "A1" and site "S9"; "A1" alone keeps the Nav's
        // site; ":S9", the form NearmeActivity sends, gives an empty activity id rather than
        // "none".
        mSelectedSiteId = selectedNav.site;
        if ( selectedNav.cid != null && !selectedNav.cid.isEmpty()) {
            String[] ids = selectedNav.cid.split(":");
            mSelectedActivityId = ids[0];
            if ( ids.length > 1 ) mSelectedSiteId = ids[1];
        }

        Log.d("DEBUG act siteid: ", mSelectedSiteId);
        Log.d("DEBUG act actid: ", mSelectedActivityId);

        // Description, data and activity name
        String text = getActivityDescription(mSelectedSiteId, mSelectedActivityId);
        // Runs before the adapter and header are built because it may change mName and mNextView,
        // which both of them read.
        mData = getData(mSelectedSiteId, mSelectedActivityId);

        TextView tv = (TextView) v.findViewById(R.id.customActionBarTitle);
        if (mSelectedActivityName == null || mSelectedActivityName.isEmpty()) {
            tv.setText(selectedNav.label);
        } else {
            tv.setText(mSelectedActivityName);
        }

        listView = (ListView) findViewById(R.id.activity);
        boolean hasData = false;

        // We have data
        if ( mData.size() > 0 ) {
            adapter = new ActivitiesAdapter( this, mName, mData );

            String headerName = "Activities";
            // In site mode the header is the activity name with " Areas" added unless the name
            // already contains "areas" in any case: "Camping" becomes "Camping Areas", while "Day
            // Use Areas" stays as is.
            if ( mNextView.toLowerCase().equals("sites") && mData.size() > 0 ) {
                // put Areas on the name if not already there
                headerName = mSelectedActivityName;
                int ni = mSelectedActivityName.toLowerCase().lastIndexOf("areas");
                if ( ni > -1 ) {
                    headerName = mSelectedActivityName;
                } else {
                    headerName = mSelectedActivityName + " Areas";
                }
            }

            // The header is added only together with the adapter, so whenever a tap can arrive,
            // position 0 is the header.
            View v2 = View.inflate(this, R.layout.head_cell, null);
            TextView title = (TextView) v2.findViewById(R.id.navHeader);
            title.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
            title.setTextColor(getResources().getColor(android.R.color.black));
            title.setText(headerName);
            listView.addHeaderView(v2);

            // Add adapter and data to listview
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            hasData = true;
        } else {
           // GONE takes the empty list out of the layout entirely.
           listView.setVisibility(View.GONE);
        }

        // Check if API has html content
        if ( text != null && !text.isEmpty() ) {
            // Set data in webview
            //display text in HTML setup
            mWebView = (WebView)findViewById(R.id.desc);
            // FSWebClient is told whether a list is shown alongside the description.
            mWebView.setWebViewClient(new FSWebClient( this, hasData));

            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.clearCache(true);
            mWebView.clearHistory();

            final String htmlTxt = text;
            // The load is posted through a Handler with a 10 ms delay, so it runs on the main
            // thread after onCreate returns rather than inside it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The base URL resolves relative links in the description; "about:blank" is
                    // passed as the history URL.
                    mWebView.loadDataWithBaseURL("androidwebdata://www.fs.weltevel.gov/", htmlTxt, "text/html", "utf-8", "about:blank");
                }
            }, 10);

        } else {
            mWebView = (WebView)findViewById(R.id.desc);
            mWebView.setVisibility(View.GONE);
        }

    }

    private boolean isTablet() {
        // Any screen size bucket of large or above counts as a tablet.
        return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        if (pos == 0) {
            return;
        }

        if (mData.size() > 0) {

            Document doc = mData.get(pos - 1);
            Object nameObj = doc.getProperty(mName);
            if ( nameObj != null ) mSelectedSiteName = (String)nameObj;

            // In activity mode the tapped row's ID becomes the activity id; otherwise its SITE
            // becomes the site id, and the other id is carried over unchanged.
            if ( mNextView == "activities" ) {
                Object idObj = doc.getProperty("ID");
                if ( idObj != null ) mSelectedActivityId = (String)idObj;
            } else {
                Object siteObj = doc.getProperty("SITE");
                if ( siteObj != null ) mSelectedSiteId = (String)siteObj;
            }

            // selectedNav is changed in place, so a later tap starts from the fields the previous
            // tap wrote.
            Nav myNav = selectedNav;
            myNav.docType = "nav";
            myNav.label = mSelectedSiteName;
            myNav.site = mSelectedSiteId;
            myNav.parent = mSelectedActivityName;
            // Rebuilds cid in the "activityId:siteId" form that onCreate splits, so activity "A1"
            // and site "S9" give "A1:S9".
            myNav.cid = mSelectedActivityId + ":" + mSelectedSiteId;
            myNav.view = mNextView;

            Router.getInstance().displayNextView(this, myNav);
        }

    }

    public ActivitiesActivity() {
    }

    public void setName( String newName ) {
        mName = newName;
    }

    public void setNextView( String newView ) {
        mNextView = newView;
    }

    /**
     * Returns null when the activity id is "none" in any case or no document exists for the site
     * and activity pair. Otherwise it wraps the document's RECAREAACTIVITYDESCRIPTION in a small
     * UTF-8 page with a device-width viewport, treating a value whose text is "[]" as no
     * description. It also sets mSelectedActivityName from NAME, even when no description is
     * built.
     */
    protected String getActivityDescription (String siteId, String actId ) {

        String desc = null;

        //activity of none is not a real activity
        if ( !actId.toLowerCase().equals("none") ) {

            // Check if activity has valid info loaded in couchbase
            Document recAreaDoc = Recreation.getSiteAct(siteId, actId);
            if ( recAreaDoc == null ) return desc;

            // Get data from couchbase
            Object nameObj = recAreaDoc.getProperty("NAME");
            if ( nameObj != null ) mSelectedActivityName = (String)nameObj;

            Object descObj = recAreaDoc.getProperty("RECAREAACTIVITYDESCRIPTION");
            if ( descObj != null && !descObj.toString().equalsIgnoreCase("[]") ) {
                desc = "<html><head><META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=utf-8\"><meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"></head><body><div>" + descObj.toString() + "<div></body></html>";

                // Replace urls with https protocol
                Pattern p = Pattern.compile("src=\"//");
                Matcher m = p.matcher(desc);
                desc = m.replaceAll("src=\"https://");
            }
        }
        return desc;
    }

    /**
     * Picks the row source from the Nav's parent and the activity id. Outside "Other Activities"
     * it asks for child activities of the site and activity, and if none come back it falls back
     * to sites under that activity, switching labels to SITENAME and the next view to "sites".
     * Under "Other Activities", with activity "none" and a non-empty site, it returns the site's
     * activities.
     */
    protected List<Document> getData (String siteId, String actId) {

        List<Document> data = null;

        // Not the Other Activities list
        if ( !"Other Activities".equals(selectedNav.parent) ) {
            // Use site id and activity id to query couchbase
            data = Recreation.getChildSiteActs(siteId, actId);
            if ( data.size() == 0 ) {
                // Check if activity has top level results
                data = Recreation.getChildActSites(siteId, actId);
                setName("SITENAME");
                setNextView("sites");
            }
        }


        if ( actId.equals("none") ) {
            // See if activities exist for site
            if ( !"".equals(siteId) && "Other Activities".equals(selectedNav.parent) ) {
                data = Recreation.getActs( siteId );
            }
        }

        return data;
    }

    /**
     * Reruns getData off the main thread with the site and activity ids as its two parameters.
     * onPostExecute then runs on the main thread, replaces the contents of mData in place rather
     * than the list object, and tells the adapter to redraw.
     */
    private class LoadData extends AsyncTask<String, String, List<Document>> {

        @Override
        protected List<Document> doInBackground( String... params) {
            // Retrieve the data in the background
            String siteId = params[0];
            String actId = params[1];

            List<Document> data = getData(siteId, actId);
            return data;
        }

        // This method runs in UI thread, so you are free to update UI components
        @Override
        protected void onPostExecute(List<Document> result) {
            mData.clear();
            for (Document item:result) {
                mData.add(item);
            }
            // notify listview for data changed
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
         super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop () {
        super.onStop();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }

    @Override
    protected void onStart () {
        super.onStart();
    }

}
