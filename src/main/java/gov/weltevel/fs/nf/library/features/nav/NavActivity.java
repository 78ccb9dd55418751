/*
 * Shows one level of the navigation menu below the Nav passed in the "selectedNav" intent extra.
 * onCreate fixes the orientation by screen size, fills a custom action bar with two page buttons
 * and the selected label, and wires a bottom bar to the home and favorites screens. It then
 * flattens the sections from Nav.getNavsDataWithSections into a single list of heading strings and
 * Nav items. That list backs SectionAdapter, and tapping a Nav hands it to Router.
 */
package gov.weltevel.fs.nf.library.features.nav;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NavActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;

    /**
     * Callers must put a Nav under "selectedNav". onCreate reads its fields, including
     * order.toString(), directly.
     */
    private Nav selectedNav;

    private List<Sections> sections;
    /**
     * A flattened list mixing String headings and Nav items. The adapter and onItemClick share
     * this same list, so adapter positions index it directly.
     */
    private ArrayList<Object> mNavs;

    private ListView listView = null;
    private SectionAdapter adapter;

    final Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);

        // Phones are held in portrait and tablets in landscape.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);

        // Remove the insets and padding around the custom action bar
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        // Drops the Toolbar's default start inset so the custom view spans the full width.
        parent.setContentInsetsAbsolute(0, 0);

        parent.getContentInsetEnd();

        parent.setPadding(0, 0, 0, 0);

        final View cv = getSupportActionBar().getCustomView();

        imageButtonUSDAPage = (ImageButton) cv.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a Nav by hand instead of loading one, with view "browser" and a fixed
                // uri. Router then routes it like a stored menu entry.
                Nav nav = new Nav();
                nav.docType = "nav";
                nav.navType = "";
                nav.view = "browser";
                nav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";

                Router.getInstance().displayNextView(NavActivity.this, nav);
            }
        });

        imageButtonAgencyPage = (ImageButton) cv.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavActivity.this, AgencyActivity.class);
                startActivity(intent);
            }
        });

        //Bottom NavBar
        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        //Set Bottom NavBar onClick Listeners
        bottomNavHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        //Only enable the Favorite Button if the FSFavoritesSQLiteDB is present.
        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavActivity.this, FavoritesActivity.class);
                startActivity(intent);
            }
        });
        // getDatabasePath only builds the path; exists() decides whether the favorites file is
        // really there.
        File database = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(database));
        // The click listener is attached either way, but a disabled view does not deliver clicks,
        // so favorites stays unreachable until the file exists.
        if (!database.exists()) {
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        }
        else{
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }
        //End Bottom NavBar

        selectedNav = (Nav) getIntent().getSerializableExtra("selectedNav");
        Log.d("DEBUG SNAV", selectedNav.toString());

        Log.d("DEBUG SNAV DTYPE", selectedNav.docType);
        Log.d("DEBUG SNAV NAVID", selectedNav.navid);
        Log.d("DEBUG SNAV NAVTYPE", selectedNav.navType);
        Log.d("DEBUG SNAV LABEL", selectedNav.label);
        Log.d("DEBUG SNAV SITE", selectedNav.site);
        Log.d("DEBUG SNAV PARENTID", selectedNav.parentid);
        Log.d("DEBUG SNAV PARENT", selectedNav.parent);
        // This call needs a non-null order, which any Nav from convert has.
        Log.d("DEBUG SNAV ORDER", selectedNav.order.toString());
        Log.d("DEBUG SNAV VIEW ", selectedNav.view);
        Log.d("DEBUG SNAV ICON", selectedNav.icon);
        Log.d("DEBUG SNAV ICONHEX", selectedNav.iconhex);
        Log.d("DEBUG SNAV URI", selectedNav.uri);
        Log.d("DEBUG SNAV CID", selectedNav.cid);
        Log.d("DEBUG SNAV CID TYPE", selectedNav.cidType);
        Log.d("DEBUG SNAV WEB MAP ID", selectedNav.webMapId);
        Log.d("DEBUG SNAV PKG NAME", selectedNav.pkgname);

        TextView titleView = (TextView) cv.findViewById(R.id.customActionBarTitle);
        titleView.setText(selectedNav.label);

        mNavs = new ArrayList<Object>();
        // Loads the children of the selected entry, with header entries already expanded into
        // their own sections.
        this.sections = Nav.getNavsDataWithSections(selectedNav.navid);
        for (Sections section : this.sections) {
            // Only sections made from a header have a heading. For example, a header "Maps" with
            // two children plus a lone link flattens to ["Maps", child1, child2, link]. A header
            // with an empty label gets no heading row.
            if (!section.getHeadings().isEmpty()) {

                Log.d("DEBUG SECTION HEADINGS", section.getHeadings());
                mNavs.add(section.getHeadings());
            }
            for (Nav navs : section.getItems()) {
                Log.d("DEBUG SECTION ITEMS", section.getItems().toString());
                mNavs.add(navs);
            }
        }
        listView = (ListView) findViewById(R.id.nav);
        adapter = new SectionAdapter(this, mNavs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Log.d("DEBUG ADAPTER", adapter.toString());

    }

    private boolean isTablet() {
        // Masks out the screen-size bits, so both large and xlarge screens count as tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Heading rows are disabled by the adapter, and the instanceof check also ignores them if
        // one is ever clicked.
        Object obj = mNavs.get(position);

        if (obj instanceof Nav) {
            Router.getInstance().displayNextView(NavActivity.this, (Nav) obj);
        }
    }
}
