package gov.weltevel.fs.nf.library.features.nearme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.Document;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.recreation.Recreation;
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.FSGPSTracker;
import gov.weltevel.fs.nf.library.helper.Geo;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Lists recreation sites within rangeValue of the device location, nearest first. When any site is
 * found, a section header sits at list position 0.
 */
public class NearmeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private Context mContext;

    private NearmeAdapter adapter;
    private ListView listView;

    private double mLatitude;
    private double mLongitude;
    /**
     * Search radius, compared against the distances Geo returns in the unit passed to getSites
     * ("M" here). The header prints it as whole miles.
     */
    private final double rangeValue = 50.0;
    /**
     * Keyed by the distance as a string; a site at the same distance as another gets the next
     * larger key, so neither is lost.
     */
    private TreeMap<String, Document> mData;
    private String[] sitenames = new String[0];

    private FSGPSTracker gps;

    private Nav selectedNav;

    private Button mapbtn;

    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearme);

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
        // The custom view's parent is the Toolbar. Zeroing its insets and padding lets the custom
        // bar span the full width.
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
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

                Router.getInstance().displayNextView(NearmeActivity.this, nav);
            }
        });

        //using the custom view defined, add a click event to the agencyPage
        imageButtonAgencyPage = v.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent( NearmeActivity.this, AgencyActivity.class);
                startActivity(intent);
            }
        });

        bottomNavHome = findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent( NearmeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        bottomNavFavorites = findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent( NearmeActivity.this, FavoritesActivity.class);
                startActivity(intent);
            }
        });

        //lets check to see if the favorites database exists
        File database = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(database));

        // The favorites button stays disabled until the favorites database file exists on disk,
        // which happens once a site has been saved.
        if(!database.exists()) {
            //database does not exist, so we will disable the bottom navigation button for favorites
            bottomNavFavorites.setEnabled(false);

            //but lets also add a log and a small popup so the user knows the favorites database file could not be found and to save a site as a favorite to create this file
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");

            Toast.makeText(getApplicationContext(), "Favorite Database not found. Please Favorite a Recreation Site!", Toast.LENGTH_LONG).show();
        } else {
            //database exists, so we will leave the bottom navigation button for favorites active
            bottomNavFavorites.setEnabled(true);

            //lets also add a log so we can tell in the app the favorites database file was found
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }

        mContext = this;

        // Get Nav object from passed intent extras
        selectedNav = (Nav) getIntent().getSerializableExtra("selectedNav");

        // If location is unavailable, mLatitude and mLongitude keep their default 0.0 and the site
        // search below runs from 0,0.
        gps = new FSGPSTracker(NearmeActivity.this);

        // getLocation() gps info
        if (gps.canGetLocation()) {
            mLatitude = gps.getLatitude();
            mLongitude = gps.getLongitude();
        } else {
            // Show the settings alert
            gps.showSettingsAlert();
        }
        Log.d("DEBUG GPS", String.valueOf(mLatitude) + " -- " + String.valueOf(mLongitude));

        // Get the sites within range of the current location
        mData = getSites(mLatitude, mLongitude, 0, "M");

        // Collect the site names
        if ( mData != null && mData.size() > 0 ) {
            // Names follow the TreeMap's string order of the distance keys and go to the map
            // button. With no sites, sitenames stays an empty array.
            List<String> nlist = new ArrayList<String>();
            Iterator iter = mData.values().iterator();
            while ( iter.hasNext() ) {
                Document doc = (Document)iter.next();
                String name = (String)doc.getProperty("NAME");
                nlist.add(name);
            }
            sitenames = nlist.toArray(new String[0]);
        }

        // Find the TextView in the custom action bar layout and set the name dynamically
        TextView tv = (TextView) v.findViewById(R.id.customActionBarTitle);
        // The launching intent must carry a Nav under "selectedNav", or this line throws.
        tv.setText(selectedNav.label);

        listView = (ListView) findViewById(R.id.nearme);

        // create an adapter and set on the listView
        adapter = new NearmeAdapter(this, mData);
        // The adapter accepts a null or empty map and then shows no rows.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        TextView emptyView = (TextView)NearmeActivity.this.findViewById(R.id.noNearmeTitle);

        //here we check to ensure the dataset is valid, and check if the dataset is empty, if it is, toggle visibility of listView/emptyView accordingly
        if( mData != null  ) {
            if( mData.size() == 0 ) {
                Log.d("DEBUG nearme", "debug1");
                listView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }else {
                Log.d("DEBUG nearme", "debug2");
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                //Inserts section header
                View v2 = getLayoutInflater().inflate(R.layout.head_cell, null);
                TextView title = (TextView) v2.findViewById(R.id.navHeader);
                title.setText("Recreation Sites within " + (int) rangeValue + " miles");
                // The header is added only when rows exist, which puts row i at list position i +
                // 1. onItemClick relies on this offset.
                listView.addHeaderView(v2);
            }
        }else {
            Log.d("DEBUG nearme", "debug3");
            emptyView.setVisibility(View.VISIBLE); //data is invalid, turn on empty view
        }

        mapbtn = (Button) findViewById(R.id.mapButton);
        mapbtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myNav is the same object as selectedNav, so setting view to "map" also changes
                // selectedNav for later clicks.
                Nav myNav = selectedNav;
                myNav.view = "map";

                Router.getInstance().displayMap(mContext, myNav, sitenames);
            }
        });
    }

    private boolean isTablet() {
        // LARGE and XLARGE screens both count as tablets, since the masked size value is compared
        // with >=.
        return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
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
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        // Position 0 is the section header
        if (pos == 0) {
            return;
        }

        if (mData.size() > 0) {

            // Row order must match NearmeAdapter. Both take it from
            // DataManager.sortedDoubleKey(mData), and the position is shifted down by one for the
            // header.
            String rdsis[] = DataManager.sortedDoubleKey(mData);
            String rdsi = rdsis[pos - 1];
            Document doc = mData.get(rdsi);
            String siteName = (String)doc.getProperty("NAME");
            String siteId = (String)doc.getProperty("SITE");

            Nav myNav = selectedNav;
            myNav.docType = "nav";
            myNav.navType = "";
            myNav.label = siteName;
            myNav.site = siteId;
            myNav.view = "sites";
            // The cid has the "activityId:siteId" form with an empty activity part, e.g. ":123".
            // Splitting it on ":" gives an empty activity id and site "123".
            myNav.cid = ":" + siteId;

            Router.getInstance().displayNextView(NearmeActivity.this, myNav);
        }
    }

    /**
     * Returns every document with coordinates whose distance from (mLat, mLong) is at most
     * rangeValue. The result is empty, never null, when nothing qualifies.
     */
    public TreeMap<String, Document> getSites( double mLat, double mLong, int maxReturn, String unit ){

        TreeMap<String, Document> results = new TreeMap<String, Document>();
        List<Document> docs = Recreation.getSitesByLocation();

        // Check if site is within range from current location
        for ( Document doc: docs ) {
            Object longObj = doc.getProperty("LONGITUDE");
            Object latObj = doc.getProperty("LATITUDE");

            // Sites without stored coordinates are skipped.
            if (longObj == null || latObj == null) {
                continue;
            }

            // Coordinates are stored as strings. A value that does not parse as a number throws
            // NumberFormatException and ends the whole search.
            String slong = (String) longObj;
            String slat = (String) latObj;
            double dslong = new Double(slong);
            double dslat = new Double(slat);

            // Check if within desired radius
            double dist =  Geo.getDistanceBetweenTwoPoints(mLat, mLong, dslat, dslong, unit);
            // The bound is inclusive, so a site exactly 50.0 away is kept.
            if ( dist <= rangeValue ) {
                // A site at the same distance as another gets the next larger key, so neither is lost.
                while ( results.containsKey(Double.toString(dist)) ) dist = Math.nextUp(dist);
                results.put(Double.toString(dist), doc);
            }
        }
        return results;
    }

}
