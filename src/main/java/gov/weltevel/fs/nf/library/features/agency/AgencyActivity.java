package gov.weltevel.fs.nf.library.features.agency;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;

/**
 * Agency information screen, with an action-bar button to the USDA page, app version details,
 * links, and the bottom navigation bar.
 */
public class AgencyActivity extends AppCompatActivity {
    private Context mContext;
    private ImageButton imageButtonUSDAPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;
    /**
     * Supplies the address and development-team texts set below.
     */
    private Agency newAgency = new Agency();

    private TextView agencyLeadership;
    private TextView agencyAddress;
    private TextView agencyNonDiscrimination;
    private TextView agencyPrivacy;
    private TextView agencyAccessibility;
    private TextView agencyInformationQuality;
    private TextView agencyDevelopmentTeam;
    private Button appVersion;

    /**
     * Code that runs on start of object.
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency);
        mContext = this;

        if (!isTablet()) { //If on a phone then make sure the screen orientation is locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (isTablet()) { //If on a tablet then lock the screen orientation to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * Configure the toolbar to use the custom agency action bar layout.
         */
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout_agency);
        // The custom view sits inside the support Toolbar. Zeroing its insets and padding lets the
        // custom layout span the full bar width.
        Toolbar parent =(Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.getContentInsetEnd();
        parent.setPadding(0,0,0,0);

        /**
         * When you tap this button, the USDA page is launched in a browser window.
         */
        imageButtonUSDAPage = (ImageButton)getSupportActionBar().getCustomView().findViewById(R.id.customActionBarAgencyUSDAPage);
        imageButtonUSDAPage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        // A Nav built here rather than read from the database. Its view is
                        // "browser" and its uri is the page to open.
                        Router router = Router.getInstance();
                        Nav nav = new Nav();
                        nav.docType = "nav";
                        nav.navType = "";
                        nav.view = "browser";
                        nav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
                        router.displayNextView(AgencyActivity.this, nav);
                    }
                }
        );



        /**
         * Setup the lower navigation bar.
         */
        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AgencyActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
        );
        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AgencyActivity.this, FavoritesActivity.class);
                        startActivity(intent);
                    }
                }
        );
        // Control the bottom nav favorites button status based on database existence.
        // Turn off the button if the database does not exist yet.
        File dbFilePath = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(dbFilePath));

        // If no existing database found, disable the Favorites bottom nav button until user creates one
        if(!dbFilePath.exists()) {
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        }
        else {
            // User has created a Favorites database, re-enable the button
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }

        /**
         * Make the link text views clickable and fill in the agency texts.
         */
        agencyLeadership = (TextView)findViewById(R.id.agencyLeadership);
        // LinkMovementMethod makes the links in the text set by the layout respond to taps. The
        // same is done for the other link views below.
        agencyLeadership.setMovementMethod(LinkMovementMethod.getInstance());

        appVersion = (Button)findViewById(R.id.appVersion);
        // If the package lookup fails, the version part is empty, giving "App Version: ".
        appVersion.setText("App Version: " + getVersionName());
        appVersion.setPaintFlags(appVersion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        appVersion.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String title = "";
                        String message = "";
                        // If the forest has no name, the alert title is left empty.
                        if (GlobalVariables.forest.name != null)
                            title = GlobalVariables.forest.name;

                        // Produces text such as "App Version: 2.1\nDatabase Build Number: 57".
                        message = "App Version: " + getVersionName() + "\nDatabase Build Number: " + GlobalVariables.forest.dBbuildnumber;
                        Router router = Router.getInstance();
                        router.showAlert(mContext, title, message);
                    }
                }
        );

        agencyAddress = (TextView)findViewById(R.id.agencyAddress);
        agencyAddress.setText(newAgency.USFSAddress);

        agencyNonDiscrimination = (TextView)findViewById(R.id.agencyNonDiscriminationStatement);
        agencyNonDiscrimination.setMovementMethod(LinkMovementMethod.getInstance());

        agencyPrivacy = (TextView)findViewById(R.id.agencyPrivacyPolicy);
        agencyPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        agencyAccessibility = (TextView)findViewById(R.id.agencyAccessibility);
        agencyAccessibility.setMovementMethod(LinkMovementMethod.getInstance());

        agencyInformationQuality = (TextView)findViewById(R.id.agencyInformationQuality);
        agencyInformationQuality.setMovementMethod(LinkMovementMethod.getInstance());

        agencyDevelopmentTeam = (TextView)findViewById(R.id.agencyDevTeam);
        agencyDevelopmentTeam.setText(newAgency.eadDesc);


    }

    /**
     * Find out if this is a tablet or phone based on screen size.
     * @return boolean
     */
    private boolean isTablet(){
        // Same size test as in SplashScreen, so both screens lock to the same orientation.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns version code of the current app.
     * @return int
     */
    public int getVersionCode() {
        // Returns 0 when the package lookup fails.
        int v = 0;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Returns version name of the current app.
     * @return String
     */
    public String getVersionName() {
        // Returns "" when the package lookup fails.
        String v = "";
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

}
