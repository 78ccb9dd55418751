/*
 * Builds the home screen for the forest held in GlobalVariables.forest: it sets a custom action
 * bar with the forest's name and states, sizes four stacked sections as fractions of the screen
 * height, and fills grids of navigation, weather and social media items plus a spotlight pager.
 * Clicks go through Router, through intents for other activities, or to a view intent for social
 * links. Weather data is reloaded by LoadWeatherData on creation and on every resume, and
 * recreation data by DownloadRecData on every start. A Timer posts to a main-thread Handler every
 * three seconds to advance the pager, and onDestroy cancels it.
 */
package gov.weltevel.fs.nf.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.android.AndroidContext;

import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.forest.Forest;
import gov.weltevel.fs.nf.library.features.multiforests.MultiForestsActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.recreation.Recreation;
import gov.weltevel.fs.nf.library.features.share.ShareSocial;
import gov.weltevel.fs.nf.library.features.socialmedia.SocialMedia;
import gov.weltevel.fs.nf.library.features.socialmedia.SocialMediaAdapter;
import gov.weltevel.fs.nf.library.features.spotlight.Spotlight;
import gov.weltevel.fs.nf.library.features.spotlight.SpotlightAdapter;
import gov.weltevel.fs.nf.library.features.weather.Weather;
import gov.weltevel.fs.nf.library.features.weather.WeatherGridViewAdapter;
import gov.weltevel.fs.nf.library.helper.CBLite;
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Acts as the item click listener for the main navigation grid, so onItemClick below handles that
 * grid only; the weather and social grids use their own anonymous listeners.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    //App Views
    private LinearLayout bottomNavHome;
    /**
     * Enabled or disabled in onCreate depending on whether the favorites SQLite database file
     * exists.
     */
    private LinearLayout bottomNavFavorites;


    /**
     * Shown only in the "single" mode read from the manifest meta-data; imageButtonBack is shown
     * in every other mode.
     */
    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private ImageButton imageButtonBack;
    private Button shareForest;

    //Spotlight Views
    private ViewPager spotlightViewPager;

    //Social Media Views
    private GridView mSocialMediaGridView;

    //Grid Views
    private GridView gridView;
    /**
     * Built over navItems, so a grid position maps directly to an index in that list.
     */
    private CustomGridViewAdapter customGridAdapter;
    /**
     * Children of the "main" nav entry; onItemClick indexes this list by grid position.
     */
    private List<Nav> navItems;

    //Weather Views
    private List<Weather> mWeathers = null;
    /**
     * Notified by LoadWeatherData.onPostExecute after mWeathers is refilled.
     */
    private WeatherGridViewAdapter weatherGridAdapter;
    /**
     * Its column count equals the number of weather entries, so all of them sit in one row.
     */
    private GridView weatherGridView;

    //Spotlight
    private static int currentPage = 0;
    private SpotlightAdapter spotlightAdapter;
    /**
     * Read by the auto-slide runnable to know when to wrap back to the first page.
     */
    private List<Spotlight> mSpotlights;
    /**
     * Runs on its own background thread, so it only posts to the main Handler and never touches
     * views itself; onDestroy cancels it.
     */
    private Timer swipeTimer;

    //Social Media Variables
    private SocialMediaAdapter socialmediaAdapter;
    /**
     * Indexed by grid position in the social media click listener, then looked up again by
     * socialid in runSocialMedia.
     */
    private List<SocialMedia> mSocialmediaItems;

    //Classname
    private String mClassName = "Single";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Reads the "FSActivityClass" entry from the application meta-data. A missing key
            // yields null and falls back to "Single"; a missing meta-data bundle throws a
            // NullPointerException, caught below, and the field keeps its "Single" initial value.
            mClassName = ai.metaData.getString("FSActivityClass");
            if (mClassName == null )
            {
                mClassName = "Single";
            }
        }catch (PackageManager.NameNotFoundException ex) {
            Log.e("MainActivity", "Failed to load meta-data, NameNotFound: " + ex.getMessage());
        }catch ( NullPointerException ex) {
            Log.e("MainActivity", "Failed to load meta-data, NullPointer: " + ex.getMessage());
        }

        //Set the application orientation based on device (phone or tablet)
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        // The custom view's parent is the support Toolbar; zeroing its content insets and padding
        // lets the custom bar span the full width and height.
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        parent.getContentInsetEnd();

        //Make top to bottom the same distance
        parent.setPadding(0, 0, 0, 0);

        //remove or add the images based on type of application
        //either the single forest or multi forest view

        View mbar = getSupportActionBar().getCustomView();

        // Set the forest name and state in action bar title
        TextView mTitleBar = (TextView) mbar.findViewById(R.id.customActionBarTitle);
        mTitleBar.setText(GlobalVariables.forest.name);

        if(GlobalVariables.forest.states != null) {
            // A comma-separated list such as "OR,WA" becomes "OR  & WA"; the state line stays in
            // its layout-defined visibility when the forest has no states.
            String statesString = GlobalVariables.forest.states.replace(",", "  & ");
            TextView actionBarState = (TextView) mbar.findViewById(R.id.customActionBarStates);
            actionBarState.setText(statesString);
            actionBarState.setVisibility(View.VISIBLE);
        }

        //Set dynamic model for each section layout (weight for each section is based on percentage height of device)
        LinearLayout spotlightSectionLayout = (LinearLayout) findViewById(R.id.spotlightSection);
        LinearLayout socialweatherSectionLayout = (LinearLayout) findViewById(R.id.socialWeatherSection);
        LinearLayout navigationSectionLayout = (LinearLayout) findViewById(R.id.navigationSection);
        LinearLayout footerSectionLayout = (LinearLayout) findViewById(R.id.footerSection);

        // Each section gets a share of the screen height out of 110 units, for example spotlight
        // 40/110 ≈ 0.364 and footer 13.75/110 = 0.125, before setDynamicLayoutHeight divides by
        // the density ratio.
        double spotlightPlaceholder = 40.0/ 110.0;
        double socialweatherSectionPlaceholder = 16.5/ 110.0;
        double navigationSectionPlaceholder = 40.0 / 110.0;
        double footerSectionPlaceholder = 13.75 / 110.0;

        setDynamicLayoutHeight(spotlightSectionLayout, spotlightPlaceholder);
        setDynamicLayoutHeight(socialweatherSectionLayout, socialweatherSectionPlaceholder);
        setDynamicLayoutHeight(navigationSectionLayout, navigationSectionPlaceholder);
        setDynamicLayoutHeight(footerSectionLayout, footerSectionPlaceholder);



        imageButtonUSDAPage = (ImageButton)mbar.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String usdaURI = "https://www.weltevel.gov/wps/portal/usda/usdahome";

                // Builds a one-off Nav with view "browser" so the USDA page opens through the same
                // Router path as any other navigation item.
                Nav webnav = new Nav();
                webnav.docType = "nav";
                webnav.navType = "";
                webnav.view = "browser";
                webnav.uri = usdaURI;
               Router.getInstance().displayNextView(MainActivity.this, webnav);
            }
    });

        final Activity activity = this;
        imageButtonBack = (ImageButton)mbar.findViewById(R.id.backToMulti);
        imageButtonBack.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
              Log.d("DEBUG backbtn", "back button is clicked");

              //Reinitialise the database and the forest
             AssetManager assestManager = activity.getAssets();
             // A new CBLite is built from the activity's context and assets, so the reopened
             // database and forest replace whatever GlobalVariables held for the forest shown
             // here.
             CBLite cbLite = new CBLite(new AndroidContext(activity), assestManager);
             // The database is reopened and the forest reloaded before the build check. When
             // the database holds no forest or Config's build number differs from the forest's
             // dBbuildnumber, the open database is closed first, upgraded and the forest reloaded.
             GlobalVariables.dB = cbLite.openDatabase("db");
             GlobalVariables.currentdBName = "db";
             GlobalVariables.forest = Forest.getForest();
             //Check if Database needs to be reloaded
             String buildNumber = Config.dB.Build();
             String Build = GlobalVariables.forest == null ? "" : GlobalVariables.forest.dBbuildnumber.toString();

             if (!buildNumber.equals(Build))
             {
                GlobalVariables.dB.close();
                GlobalVariables.dB = cbLite.upgradeDatabase("db");
                GlobalVariables.forest = Forest.getForest();
             }


              // Only after GlobalVariables.dB and forest are reset does the multi-forest list
              // start, so it reads the reopened main database.
              Intent mIntent = new Intent(MainActivity.this, MultiForestsActivity.class);
              MainActivity.this.startActivity(mIntent);
           }
        });
        // The comparison ignores case, so "Single" and "single" both choose the single-forest bar;
        // any other value, including a custom class name, shows the back button instead.
        if ( mClassName.equalsIgnoreCase("single"))
        {
            imageButtonUSDAPage.setVisibility(View.VISIBLE);
            imageButtonBack.setVisibility(View.GONE);

        }
        else
        {
            imageButtonUSDAPage.setVisibility(View.GONE);
            imageButtonBack.setVisibility(View.VISIBLE);
        }

        // Opens AgencyActivity directly with an explicit intent rather than through Router.
        imageButtonAgencyPage = (ImageButton)mbar.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to next view
                Intent mIntent = new Intent(MainActivity.this, AgencyActivity.class);
                MainActivity.this.startActivity(mIntent);

            }
        });

        //Bottom Navigation bar
        bottomNavHome = (LinearLayout)findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home item does not navigate; it only tells the user they are already on the
                // home page.
                Toast.makeText(MainActivity.this.getApplicationContext(), "You are currently in the Home Page", Toast.LENGTH_LONG).show();
            }
        });
        bottomNavFavorites = (LinearLayout)findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("debug favorite", "Favorites clicked");
                Intent mIntent = new Intent(MainActivity.this, FavoritesActivity.class);
                MainActivity.this.startActivity(mIntent);
            }
        });

        //Check if favorites database exist
        File f = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        //Check if Database does not exist
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(f));
        if ( ! f.exists())
        {
            //Favorites database does not
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        }
        else
        {
            //Favorites database does
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }
            //Enable Favorites button
            bottomNavFavorites.setEnabled(true);

        //Grid View
        navItems = Nav.getChildNavs("main");

        // The FontAwesome font is loaded from assets and handed to the grid adapter together with
        // the nav items.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf" );

        gridView = (GridView) findViewById(R.id.gridView1);
        // The adapter receives the same navItems list that onItemClick reads, which keeps grid
        // positions and list indices aligned.
        customGridAdapter = new CustomGridViewAdapter(this, R.layout.grid, navItems);
        customGridAdapter.setFont(myFont);
        gridView.setAdapter(customGridAdapter);
        gridView.setOnItemClickListener(this);

        //Spotlight View
        mSpotlights = Spotlight.getSpotlights();
        spotlightViewPager = (ViewPager)findViewById(R.id.spotlightViewPager);
        spotlightAdapter = new SpotlightAdapter(this, R.layout.spotlight_cell, mSpotlights);
        spotlightViewPager.setAdapter(spotlightAdapter);


        /** Spotlight
         * creating a handler class object to handle the AutoSlideImage function
        */
        final Handler handler = new Handler();
        // Runs on the main thread through the Handler. With three spotlights it shows pages 0, 1,
        // 2, then finds currentPage equal to 3, resets it to 0 and starts over. Because
        // currentPage is static, a recreated activity resumes from the previous instance's
        // position.
        final Runnable Update = new Runnable() {

            public void run() {
                if (currentPage == mSpotlights.size()) {
                    currentPage = 0;
                }
                spotlightViewPager.setCurrentItem(currentPage++, true);
            }
        };
        /**
         * Use a Timer to set the delay intervals between the slides
         */

        swipeTimer = new Timer();
        // The first slide change happens 3000 ms after creation and then every 3000 ms; the
        // TimerTask only posts Update so the ViewPager is changed on the thread that created the
        // Handler.
        swipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

        shareForest = (Button)findViewById(R.id.shareButton);
        shareForest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareForest();
            }
        });

        /** Weather Grid View **/
        mWeathers = Weather.getWeathers();
        weatherGridView = (GridView) findViewById(R.id.weatherGridView);
        weatherGridAdapter = new WeatherGridViewAdapter(this, R.layout.weather_cell, mWeathers);

        weatherGridView.setAdapter(weatherGridAdapter);
        // One column per weather entry, e.g. four entries give a single row of four cells;
        // setWeatherDynamicWidthPhone then narrows the grid's width to fit that row.
        weatherGridView.setNumColumns(mWeathers.size());
        //To change the width of grid view elements, add this line
        setWeatherDynamicWidthPhone(weatherGridView);
        //Add Click Listener
        weatherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Weather weather = mWeathers.get(position);
                launchWeatherUri(weather);
            }
        });
        //Disable scrolling for the weather grid view
        weatherGridView.setOnTouchListener(new View.OnTouchListener() {
            // Consuming ACTION_MOVE stops the grid from scrolling while taps, which produce down
            // and up events, still reach the item click listener.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
              }
               return false;
           }
        });

        //Weather Grid View Background tasks to download the data
        Thread thread = new Thread()
        {
            @Override
            public void run() {

                // The task is created and executed from this extra thread, while its result is
                // delivered through onPostExecute to update the weather grid.
                LoadWeatherData loadTask = new LoadWeatherData();
                loadTask.execute();
            }
        };
        thread.start();



        /** Social Media Grid View **/
        mSocialmediaItems = SocialMedia.getSocialMedias();
        mSocialMediaGridView = (GridView) findViewById(R.id.socialmediaGridView);
        socialmediaAdapter = new SocialMediaAdapter(this, R.layout.socialmedia_cell, mSocialmediaItems);
        mSocialMediaGridView.setAdapter(socialmediaAdapter);
        // Half as many columns as items, so the entries fill two rows, e.g. six items give three
        // columns.
        mSocialMediaGridView.setNumColumns(mSocialmediaItems.size() / 2);
        mSocialMediaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SocialMedia socialmedia = mSocialmediaItems.get(position);
                runSocialMedia(socialmedia.socialid);
            }
        });
        //Disable scrolling for the social media grid view
        mSocialMediaGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

    }

    //multidex support
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs the secondary dex files before any of the activity's own code runs, which is
        // why it sits in attachBaseContext right after the base context is set.
        MultiDex.install(this);
    }


    //Check if it is a tablet or phone
    private boolean isTablet() {
        // Masks out the size bits of screenLayout and compares them with LARGE, so both LARGE and
        // XLARGE count as tablets.
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Estimates the row width by measuring the first cell with unspecified constraints and
     * multiplying by the item count, so the adapter is expected to hold at least one item.
     * Example: a 120 px cell and 5 items give 600, which is under 10000 with at least 4 items, so
     * the grid becomes 600 / 4 = 150 px wide; 3 such items give 360 / 2 = 180 px; a total of 10000
     * or more uses one eighth.
     */
    private void setWeatherDynamicWidthPhone(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int totalWidth = 0;
        View listItem = null;
        int items = gridViewAdapter.getCount();

        listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * items;

        int gridHeight = listItem.getMeasuredHeight();


        // totalWidth / 8 and totalWidth / 4 are integer divisions, so these widths are already
        // whole pixels before Math.ceil.
        Double oneColumnWidth = new Double((int) Math.ceil(totalWidth / 8));
        Double twoColumnWidth = new Double((int) Math.ceil(totalWidth / 4));

        ViewGroup.LayoutParams parames = gridView.getLayoutParams();
        Double Width = new Double(oneColumnWidth);

        //setting the parameters
        if ((totalWidth < 10000) && (items >= 4)) {
            Width = new Double(twoColumnWidth);
        } else if ((totalWidth < 10000) && (items < 4)) {
            Width = new Double(totalWidth / 2);
        }
        parames.width = Width.intValue();

        gridView.setLayoutParams(parames);
    }


    /**
     * Same width estimate as the phone version, but always sets the grid to a quarter of the
     * summed cell widths, e.g. 4 cells of 200 px give 200 px.
     */
    private void setWeatherDynamicWidthTablet(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int totalWidth = 0;
        View listItem = null;
        int items = gridViewAdapter.getCount();

        listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * items;

        Double quaterColumnWidth = new Double((int) Math.ceil(totalWidth / 4));

        ViewGroup.LayoutParams parames = gridView.getLayoutParams();
        Double Width = new Double(quaterColumnWidth);

        //setting the parameters
        parames.width = Width.intValue();

        gridView.setLayoutParams(parames);
    }




    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    super.onWindowFocusChanged(hasFocus);
    }




    /**
     * @param gridView
     * <p>
     * This method is used to set the height of on screen grid views programmatically
     */
    private void setDynamicGridHeight(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }

        int items = gridViewAdapter.getCount();

        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        // Uses the grid's current laid-out height, which is 0 until the grid has been through a
        // layout pass, so the result is only meaningful after layout.
        int heightItem = gridView.getHeight();

        int row = (int) Math.round((double) items / (double) gridView.getNumColumns());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int logicalDensity = displayMetrics.densityDpi;

        double percent = (double) logicalDensity / (double) DisplayMetrics.DENSITY_DEFAULT;

        // percent keeps its fraction here, as in setDynamicLayoutHeight. Example: grid height
        // 300, 4 items, 480 dpi gives percent 3.0 and a height of 400.
        int height = (int) ((((heightItem * items)) / percent));
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Change height of list
        params.height = height;
        gridView.setLayoutParams(params);
        // Make listview draw again
        gridView.requestLayout();
    }

    /**
     * Sets the layout height to a fraction of the screen height, divided by the density ratio.
     * Example: 1920 px tall, fraction 40/110, 480 dpi: 1920 * 0.3636 = 698, then 698 / 3 = 232 px.
     */
    private void setDynamicLayoutHeight(LinearLayout layout, double percentage) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        Log.d("DEBUG PHONE HEIGHT", String.valueOf(height));
        // Truncates to whole pixels before dividing by the density ratio, and the final intValue
        // truncates again.
        int mHeight = (int)(height * percentage);

        Log.d("DEBUG GRID VIEW HEIGHT", String.valueOf(mHeight));
        int width = displayMetrics.widthPixels;
        Log.d("DEBUG PHONE WIDTH", String.valueOf(width));
        // The ratio keeps its fraction: 480 dpi gives 3, 420 dpi gives 2.625 and 120 dpi 0.75.
        double logicalDensity = (double) displayMetrics.densityDpi / DisplayMetrics.DENSITY_MEDIUM;
        Double mheight = new Double( mHeight / logicalDensity);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = mheight.intValue();
        layout.setLayoutParams(params);
        layout.requestLayout();
    }

    /**
     * @param gridView
     * <p>
     * This method is used to set the height of on screen grid views programmatically
     */
    private void setDynamicHeight(GridView gridView, double percentage) {
        // Same computation as setDynamicLayoutHeight but for a grid, returning early when no
        // adapter is set. Example: 1280 px tall, percentage 0.5, 240 dpi gives 640 / 1.5 = 426 px.
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        Log.d("DEBUG PHONE HEIGHT", String.valueOf(height));
        int mHeight = (int)(height * percentage);
        Log.d("DEBUG GRID VIEW HEIGHT", String.valueOf(mHeight));
        int width = displayMetrics.widthPixels;
        Log.d("DEBUG PHONE WIDTH", String.valueOf(width));

        int items = gridViewAdapter.getCount();
        Log.d("DEBUG GRID VIEW ITEMS", String.valueOf(items));

        double logicalDensity = (double) displayMetrics.densityDpi / DisplayMetrics.DENSITY_MEDIUM;
        Double mheight = new Double( mHeight / logicalDensity);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = mheight.intValue();
        gridView.setLayoutParams(params);
    }

    /**
     * Wraps a weather entry in a Nav whose view is "website", carrying the entry's label, order
     * and uri, so Router opens the forecast like any web navigation item.
     */
    protected void launchWeatherUri(Weather weather) {

        Nav mNav = new Nav();
        mNav.docType = "";
        mNav.navType = "";
        mNav.navid = "";
        mNav.label = weather.label;
        mNav.site = "";
        mNav.parentid = "";
        mNav.parent = "";
        mNav.order = weather.order;
        mNav.view = "website";
        mNav.icon = "";
        mNav.iconhex = "";
        mNav.uri = weather.uri;
        mNav.cid = "";
        mNav.cidType = "";
        mNav.webMapId = "";

        Router.getInstance().displayNextView(this, mNav);

    }

    /**
     * Loads the stored weather entries, refreshes each one over the network when a connection is
     * available, and swaps the results into the grid on the main thread.
     */
    private class LoadWeatherData extends AsyncTask<String, String, List<Weather>> {


        protected List<Weather> doInBackground(String... params) {
            final List<Weather> weathers = Weather.getWeathers();

            // Without internet the stored list is returned unchanged, so the grid still shows the
            // last saved data.
            if (DataManager.isInternetAvailable()) {

                for(final Weather weather : weathers) {
                    Weather refreshedWeather = null;
                    try {
                        // An entry whose refresh throws JSONException or returns null keeps its
                        // stored version in the list.
                        refreshedWeather = Weather.refreshData(weather);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (refreshedWeather != null && weather.order <= weathers.size()) {
                        // order is treated as a 1-based position, e.g. order 3 replaces index 2;
                        // entries whose order is larger than the list size are not written back.
                        weathers.set((weather.order - 1), refreshedWeather);
                    }
                }
            }

            return weathers;
        }

        protected void onPostExecute(List<Weather> weathers) {

            // mWeathers is emptied and refilled in place rather than replaced, so the list object
            // given to the adapter at creation stays the one that is updated before
            // notifyDataSetChanged.
            mWeathers.clear();

            for(Weather weather : weathers) {
                mWeathers.add(weather);
            }
            weatherGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs Recreation.refreshRecData off the main thread each time the activity starts; the label
     * parameter is stored and the returned string is not used for anything further.
     */
    private class DownloadRecData extends AsyncTask<String, Void, String>
    {
        String label;

        @Override
        protected String doInBackground(String... params) {
            label = params[0];
            Recreation.refreshRecData();
            return "Refresh Rec Data";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }
    }

    /*
    * Retrieves the resource id of a drawable icon
    *
    * @Param name - the name of the icon to search for
    *
    * @return int - the drawable resource id, or 0 if not found
    * */
    public int getImageId(String name){
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private void shareForest() {
        // Passes the current forest's share subject, link, info and picture to the share screen,
        // so GlobalVariables.forest.share must be set when the button is pressed.
        ShareSocial.openShareActivity(this, GlobalVariables.forest.share.subject, GlobalVariables.forest.share.link, GlobalVariables.forest.share.info, GlobalVariables.forest.share.pic);
    }
    private void runSocialMedia(String socialid) {
        SocialMedia socialMedia = SocialMedia.getSocialMedia(socialid);
        String url = socialMedia.uri;
        // ACTION_VIEW lets the system choose an app for the link, such as a browser or an
        // installed social app; if none can handle it, startActivity throws
        // ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }





    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the slide timer so its thread no longer posts page changes for an activity that is
        // gone.
        swipeTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //Weather Grid View Background tasks to download the data
        Thread thread = new Thread()
        {
            @Override
            public void run() {

                LoadWeatherData loadTask = new LoadWeatherData();
                loadTask.execute();
            }
        };
        thread.start();

        super.onResume();
    }


    @Override
    protected void onStart() {

        // Download the data for the recreation
        DownloadRecData downloadFile = new DownloadRecData();
            downloadFile.execute("download rec data");
        super.onStart();

    }

//Periodic task every 24 hours
    public void runPerodically() throws java.text.ParseException
    {
        Date d  =  new Date();
        Calendar c = Calendar.getInstance();

        c.setTime(d);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");

        // Formatting and reparsing with a seconds-precision pattern drops the milliseconds, e.g.
        // 10:15:30.750 becomes 10:15:30.000.
        Date currentLocalTime = sdf.parse(sdf.format(c.getTime()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentLocalTime);

        long executeDate = calendar.getTimeInMillis();

        // Adds 2 minutes (120,000 ms), so the first refresh runs two minutes from now.
        executeDate = executeDate + (1000 * 60 * 2);

        //Update the recreationdata
        TimerTask task = new TimerTask()
        {
            @Override
            public void run() {

                Recreation.refreshRecData();

            }
        };

        Timer timer = new Timer();
        // Repeats every 86,400,000 ms (24 hours) on a new Timer; each call to this method starts
        // another independent timer.
        timer.schedule(task, new Date(executeDate), (1000 * 60 * 60 * 24));
    }

    public String getDate() {
        Calendar c = Calendar.getInstance();
        // Formats today in the default locale as abbreviated weekday, abbreviated month, day of
        // month and four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy");
        return df.format(c.getTime());
    }

    public long getDateInterval(Date date1, Date date2) {
        // Whole seconds from date1 to date2, truncated toward zero and negative when date2 is
        // earlier, e.g. a difference of 90,500 ms gives 90.
        return (date2.getTime() - date1.getTime()) / 1000;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes navItems directly, which holds because the adapter was built
        // from the same list.
        Nav nav = navItems.get(position);

        //Get context from view, Nav, and gridview
        final Context context = view.getContext();
        // The clicked cell's context is this activity, so Router starts the next screen from here.
        Router.getInstance().displayNextView(context, nav);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
