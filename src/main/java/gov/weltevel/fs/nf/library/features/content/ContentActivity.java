package gov.weltevel.fs.nf.library.features.content;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.FSWebClient;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides the logic to control how content buttons for both news and library articles are handled.
 *
 */
@SuppressWarnings({"deprecation","all"})
public class ContentActivity extends AppCompatActivity {
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;
    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private String mCid;
    private String mCidType;
    private String mTitle;
    private WebView mWebView;
    private ProgressBar mActiveIndicator;


    // onCreate() is called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        /****************** Progress Bar Section *******************/

        mActiveIndicator = (ProgressBar)findViewById(R.id.contentProgressBar);
        mActiveIndicator.setVisibility(View.VISIBLE);

        /*************** Device Orientation Section ****************/

        // Check to see if the device is a phone and set orientation to Portrait if it is.
        if (!isTablet()) {
            // Phones are locked to portrait and tablets to landscape. The two checks are
            // exclusive, so exactly one orientation is requested.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Check to see if the device is a tablet and set orientation to Landscape if it is.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /****************** Action Bar Section *********************/

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // This needs a theme that supplies a support action bar. Otherwise getSupportActionBar()
        // returns null and every call in this section throws.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        View customNav = getSupportActionBar().getCustomView();

        // gets the actionbar
        ActionBar actionBar = getSupportActionBar();

        // Commit styling changes to the actionbar
        Toolbar parent = (Toolbar)actionBar.getCustomView().getParent();
        // The cast holds only when the custom view's parent is the AppCompat Toolbar. Zero insets
        // and padding let the custom layout span the whole bar width.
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
                router.displayNextView(ContentActivity.this, nav);
            }
        });

        // Set and enable the agency page button in the custom actionbar
        imageButtonAgencyPage = (ImageButton) customNav.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContentActivity.this, AgencyActivity.class));
            }
        });
        /******************** END ACTION BAR SECTION ************************/


        /***************** Bottom Navigation Section *******************/
        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContentActivity.this, MainActivity.class));
            }
        });

        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContentActivity.this, FavoritesActivity.class));
            }
        });

        // If the FSFavoritesSQLiteDB Doesn't exist....
        // FOR DEBUGGING: To check the filepath run a "ls" command in via adb
        // adb shell "run-as gov.weltevel.fs.nf.library ls /data/data/gov.weltevel.fs.nf.library/databases"
        File database = this.getApplicationContext()
                .getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(database));

        // Favorites is enabled only when the database file already exists. The check runs once per
        // onCreate, so a database created later is not seen until the activity is created again.
        if(database.exists() == false) {
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        }
        else {
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");

        }
        /************** End Bottom Navigation Section ******************/


        // This grabs the selected collection info from whatever activity invoked ContentsActivity.
        Intent intent = getIntent();
        // These extras are read unchecked. A missing selectedCidType or selectedCid throws
        // NullPointerException in the switch or in toLowerCase below.
        mCid = intent.getStringExtra("selectedCid");
        mCidType = intent.getStringExtra("selectedCidType");
        mTitle = intent.getStringExtra("selectedTitle");
        TextView title = (TextView) customNav.findViewById(R.id.customActionBarTitle);
        title.setText(mTitle);

        // Build the content URL from the content type and id
        String url = "";

        switch(mCidType) {
            case "fsnews":
                url = DataManager.createURI("https", "www.fs.weltevel.gov", "Internet/fsnews/" + mCid.toLowerCase() + ".html", null).toString();
                break;
            case "FSE_MEDIA":
                url = DataManager.createURI("https", "www.fs.weltevel.gov", "Internet/FSE_MEDIA/" + mCid.toLowerCase() + ".jpg", null).toString();
                break;
            default:
                url = DataManager.createURI("https", "www.fs.weltevel.gov", "Internet/fscontent/" + mCid.toLowerCase() + ".html", null).toString();

                break;
        }

        String htmlText = DataManager.download(url);
        // An image is shown in an img element, not as its bytes in text form.
        if (htmlText != null && mCidType.equals("FSE_MEDIA")) {
            htmlText = "<img src=\"" + url + "\">";
        }

        // A null download is replaced with a placeholder message, so the wrapped page always has a
        // body.
        if (htmlText == null) {
            htmlText = "There is no content currently";
        }

        // Wrap the downloaded content in an HTML page for the webview.
        String htmlText1 = "<html><head><META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=utf-8\"> <meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"></head><body>" +
                            htmlText +
                            "</body></html>";

        // Make protocol-relative image sources use https
        Pattern pattern = Pattern.compile("src=\"//");
        Matcher matcher = pattern.matcher(htmlText1);
        final String htmlText2 = matcher.replaceAll("src=\"https://");
        Log.d("DEBUG HTMLTEXT 2",htmlText2);

        mWebView = (WebView) findViewById(R.id.content);
        FSWebClient webClient = new FSWebClient(this, htmlText2);

        mWebView.setWebViewClient(webClient);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // clearCache(true) also deletes the cached files on disk, and that cache is shared by
        // every WebView in the app.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        final Handler handler = new Handler();
        // The load is queued on the main thread and runs about 10 ms later, after onCreate has
        // finished. Relative links and images in the content resolve against the custom base URL,
        // and about:blank is recorded as the history URL.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadDataWithBaseURL("androidwebdata://www.fs.weltevel.gov/", htmlText2, "text/html", "utf-8", "about:blank");
            }
        }, 10);

        mActiveIndicator.setVisibility(View.GONE);


    }

    /**
     *  isTablet() determines whether or not the device is a phone or tablet
     *  If the screen dimensions are defined as "large" or "xlarge" return true
     *  otherwise return false
     */
    private boolean isTablet() {
        // This masks out the size bits of screenLayout. LARGE and XLARGE count as tablet, while
        // SMALL, NORMAL and UNDEFINED count as phone.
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

    @Override
    protected void onStop() {
        super.onStop();
    }


}
