/*
 * Shows the images of one gallery as a three-column grid and opens a slideshow dialog when one is
 * tapped. onCreate needs a Nav under the "selectedNav" extra; its cid selects images through
 * Gallery.getGallery. Those images are then filtered by connectivity and the offline flag into
 * mGalleries, the list the adapter displays and the slideshow receives. Action-bar and bottom-bar
 * buttons route to other screens, and a tap also asks for external-storage write permission on
 * Build.VERSION_CODES.M and later.
 */
package gov.weltevel.fs.nf.library.features.gallery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.DataManager;
import gov.weltevel.fs.nf.library.helper.GridSpacingItemDecoration;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    private String TAG = GalleryActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    private GalleryAdapter mAdapter;
    private ArrayList<Gallery> mGalleries;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    private int REQUEST_PERMISSION = 2;
    private ProgressBar mActiveIndicator;
    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;
    private Nav selectedNav;

    private GalleryGridViewAdapter galleryGridAdapter;
    private final String[] wildflowerImageTitles = {"Arnica", "Blue Columbine", "Elephant Head", "Fairy Slipper", "Prickly Pear", "Sneeze Weed"};

    private final Integer[] wildflowerImageIDs = {
            R.drawable.arnica,
            R.drawable.bluecolumbine,
            R.drawable.elephanthead,
            R.drawable.fairyslipper,
            R.drawable.pricklypear,
            R.drawable.sneezeweed
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        mActiveIndicator = (ProgressBar) this.findViewById(R.id.galleryProgressBar);
        // The indicator is visible while onCreate loads and filters images and is hidden at the
        // end of onCreate.
        mActiveIndicator.setVisibility(View.VISIBLE);
        mGalleries = new ArrayList<>();

        // Phones are locked to portrait and tablets, as isTablet decides, to landscape. Requesting
        // a different orientation can recreate the activity and run onCreate again.
        if (!isTablet()){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (isTablet()){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Replaces the default action bar content with a custom layout holding the two header
        // buttons.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout_gallery);

        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        // Zeroing the parent toolbar's insets and padding lets the custom view span the whole bar.
        parent.setContentInsetsAbsolute(0,0);
        parent.getContentInsetEnd();
        parent.setPadding(0, 0, 0, 0);

        View view = getSupportActionBar().getCustomView();

        imageButtonUSDAPage = (ImageButton) view.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a browser-type Nav to a fixed department home page and lets Router decide
                // how to display it.
                Nav n = new Nav();
                n.docType = "nav";
                n.navType = "";
                n.view = "browser";
                n.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
                Router.getInstance().displayNextView(GalleryActivity.this, n);
            }
        });
        imageButtonAgencyPage = (ImageButton) view.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GalleryActivity.this, AgencyActivity.class));
            }
        });

        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GalleryActivity.this, MainActivity.class));
            }
        });

        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GalleryActivity.this, FavoritesActivity.class));
            }
        });


        // Disable the favorites nav button if the favorites database does not exist.
        File databasePath = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(databasePath));
        // Checked once in onCreate, so a favorites database created later leaves the button
        // disabled until the activity is rebuilt.
        if(!databasePath.exists()){
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        }
        else{
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }


        // The extra is required: without it selectedNav is null and the cid access below throws.
        selectedNav = (Nav)getIntent().getSerializableExtra("selectedNav");

        for(Gallery gallery : Gallery.getGallery(selectedNav.cid)) {
            // An empty thumbnail falls back to the full image URI.
            gallery.thumbnailURI = (!"".equals(gallery.thumbnailURI)) ? gallery.thumbnailURI : gallery.imgURI;

            // Images flagged "Y" show whenever the device is online. Offline, they show only if a
            // bundled asset gallery/<imgId>.jpg exists; for example, imgId "fall01" needs
            // gallery/fall01.jpg. Images not flagged "Y" show only when online.
            if ("Y".equals(gallery.offline)) {
                if (DataManager.isInternetAvailable()) {
                    mGalleries.add(gallery);
                } else {
                    AssetManager assetManager = getAssets();

                    try {
                        // If listing the assets fails, the IOException is swallowed and this image
                        // is left out.
                        List galleryAssets = Arrays.asList(assetManager.list("gallery"));
                        if (galleryAssets.contains(gallery.imgId + ".jpg")) {
                            Uri imgUri = Uri.fromFile(new File("///android_asset/gallery/" + gallery.imgId + ".jpg"));
                            // imgURI is replaced with the bundled asset's path, while thumbnailURI
                            // keeps the value set above.
                            gallery.imgURI = imgUri.getPath();
                            mGalleries.add(gallery);
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                if (DataManager.isInternetAvailable()) {
                    mGalleries.add(gallery);
                }
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_gallery);


        pDialog = new ProgressDialog(this);

        mAdapter = new GalleryAdapter(getApplicationContext(), mGalleries);
        // The grid's 3 columns are repeated as spanCount for the spacing decoration, and the two
        // values should stay equal.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));


        recyclerView.setAdapter(mAdapter);


        // Taps are detected through the adapter's RecyclerTouchListener, and position indexes
        // mGalleries.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Bundle bundle = new Bundle();
                // The slideshow receives the same filtered list the grid shows, so position points
                // to the same image in both.
                bundle.putSerializable("galleries", mGalleries);
                bundle.putSerializable("selectedNav", selectedNav);
                bundle.putInt("position", position);

                SlideshowGalleryFragment newFragment = SlideshowGalleryFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                newFragment.setArguments(bundle);
                // The dialog is shown before the permission check, so the slideshow opens whether
                // or not permission is later granted.
                newFragment.show(ft, "slideshow");

                // check for permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Runtime permission requests exist from API 23; below that, the install-time
                    // grant applies and nothing is requested.
                    if (ContextCompat.checkSelfPermission(GalleryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GalleryActivity.this,

                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_PERMISSION);
                        return;
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        mActiveIndicator.setVisibility(View.GONE);

    }

    /**
     * Masks the screen-size bits and treats large or bigger as a tablet. For example, an
     * extra-large screen (4) passes the test against large (3), and a normal screen (2) does not.
     */
    private boolean isTablet(){
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for REQUEST_PERMISSION are examined; results for other codes reach only the
        // superclass.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0) {
                int permissionCheck = grantResults[0];
            }

        }

    }

}
