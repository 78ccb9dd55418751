/*
 * Shows the favorites saved for the current site, read from a per-site table in a local SQLite
 * database, and lets the user open a favorite or swipe it away to delete it. onCreate does all of
 * the setup: it sets the screen orientation and the custom action bar, makes sure the table for
 * GlobalVariables.forest.site exists, and loads every row into favoriteList for the adapter. A tap
 * copies the tapped Favorite into a Nav object and hands it to Router. A left swipe arrives at
 * onSwiped, which removes the row from the table and from the adapter. A separate raw query on the
 * first row only decides whether the "no favorites" title is hidden.
 */
package gov.weltevel.fs.nf.library.features.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.multiforests.FavoriteForestsRecycleViewAdapter;
import gov.weltevel.fs.nf.library.features.favorites.database.FavoritesSQLiteDB;
import gov.weltevel.fs.nf.library.features.multiforests.RecyclerForestItemTouchHelper;
import gov.weltevel.fs.nf.library.features.favorites.model.Favorite;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Implements the touch-helper listener so that RecyclerForestItemTouchHelper, attached in
 * onCreate, reports left swipes to onSwiped with the swiped holder and its position.
 */
public class FavoritesActivity extends AppCompatActivity implements RecyclerForestItemTouchHelper.RecyclerItemTouchHelperListener {

    private RecyclerView recyclerView;
    private FavoriteForestsRecycleViewAdapter mAdapter;
    /**
     * The list the adapter displays; click and swipe positions are used as indexes into it, so its
     * order must match what is on screen.
     */
    private ArrayList<Favorite> favoriteList;
    private CoordinatorLayout coordinatorLayout;

    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;

    /**
     * Raw handle opened by openDatabase at the start of onCreate and closed at its end; it is used
     * only for the empty-list check.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * Built for each new activity, so the table suffix is that of the current
     * GlobalVariables.forest.site, as is TABLE_NAME below.
     */
    private final String SELECT_SQL = "SELECT * FROM FSFavorites" + GlobalVariables.forest.site;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // Opens, or creates, the same database file that FavoritesSQLiteDB uses, so the raw
        // SELECT_SQL query later in onCreate reads the same per-site table.
        openDatabase();
        doesDatabaseExist();

        // Phones are locked to portrait, tablets to landscape
        if(!isTablet())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The two tests are opposites, so exactly one orientation request is made on each create.
        if(isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_action_bar_layout);
        View view = getSupportActionBar().getCustomView();

        // The custom view sits inside the action bar's Toolbar; zeroing its insets and padding
        // lets the custom layout reach both edges of the bar.
        Toolbar parent =(Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.getContentInsetEnd();
        parent.setPadding(0, 0, 0, 0);

        imageButtonUSDAPage = (ImageButton) view.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open site in In-App Web Browser.
                Nav navigationItem = new Nav();
                navigationItem.docType = "nav";
                navigationItem.navType = "";
                navigationItem.view = "browser";
                navigationItem.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";

                // Call Router displayNextView to navigate to target view
                Router.getInstance().displayNextView(FavoritesActivity.this, navigationItem);

            }
        });

        imageButtonAgencyPage = (ImageButton) view.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the agency page
                startActivity(new Intent(FavoritesActivity.this, AgencyActivity.class));
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.customActionBarTitle);
        textView.setText("Favorites");

        // Call MainActivity
        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the home page
                startActivity(new Intent(FavoritesActivity.this, MainActivity.class));
            }
        });

        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already on the favorites page
                Toast.makeText(getApplicationContext(), "You are currently in the Favorites Page", Toast.LENGTH_LONG).show();
            }
        });

        // Built the same way as SELECT_SQL and the name used in onSwiped, so all three refer to
        // one table; a site value of "abc" gives "FSFavoritesabc".
        final String TABLE_NAME = "FSFavorites" + GlobalVariables.forest.site;

        FavoritesSQLiteDB favoritesDB = new FavoritesSQLiteDB(this, TABLE_NAME);

        // Make sure the favorites table for this site exists
        favoritesDB.onCreate(favoritesDB.getWritableDatabase());
        // getAllRecords returns the rows in query order and closes its connection before
        // returning; an empty table gives an empty list rather than null.
        favoriteList = favoritesDB.getAllRecords();

        mAdapter = new FavoriteForestsRecycleViewAdapter(getApplicationContext(), favoriteList);
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        recyclerView = findViewById(R.id.recyclerView);
        // Item changes do not change the RecyclerView's own size, so it can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);


        // adding item touch helper
        RecyclerForestItemTouchHelper itemTouchHelperCallback = new RecyclerForestItemTouchHelper(
                0, ItemTouchHelper.LEFT, this);


        // Swipe flags are LEFT only and drag flags are zero, so items can be swiped left to delete
        // but cannot be dragged.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);


        // Second swipe callback; with no drag or swipe directions it neither moves nor removes items
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback1 = new ItemTouchHelper.SimpleCallback(0, 0) {

            // Dragging to reorder is not supported
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false refuses any move, so items are never reordered.
                return false;

            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                // Keeps the default drawing, with the swiped row following the finger.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        // This second helper has zero drag and swipe flags, so it never starts a gesture of its
        // own.
        new ItemTouchHelper(itemTouchHelperCallback1).attachToRecyclerView(recyclerView);

        // Navigate to a favorite when it is clicked
        recyclerView.addOnItemTouchListener(new FavoriteForestsRecycleViewAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new FavoriteForestsRecycleViewAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Log.d("DEBUG CLICKED FAVNAV", "CLICKED FAVORITES");
                // clicked, when favorite item is clicked in the list

                // Capture Data from Clicked Favorites Data Object
                Favorite clickedFavorite = favoriteList.get(position);
                String id = clickedFavorite.getId();
                String label = clickedFavorite.getLabel();
                String docType = clickedFavorite.getDocType();
                String site = clickedFavorite.getSite();
                String view1 = clickedFavorite.getView();
                String cid = clickedFavorite.getCid();

                // Create Simple Nav Object, which will be passed to the Router
                // Router will use the data to automatically navigate to the correct page/view.
                Nav navigationItem = new Nav();
                // The Favorite's id is not copied into the Nav; Router gets docType, label, site,
                // view and cid.
                navigationItem.docType = docType;
                navigationItem.label = label;
                navigationItem.site = site;
                navigationItem.view = view1;
                navigationItem.cid = cid;

                // pass navigationItem to the Router
                Router.getInstance().displayNextView(FavoritesActivity.this, navigationItem);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // Runs on the handle from openDatabase, which points at the same file that
        // FavoritesSQLiteDB used just above to create this table.
        this.cursor = this.db.rawQuery(SELECT_SQL, null);
        this.cursor.moveToFirst();
        // moveToFirst returns false on an empty table, so the "no favorites" title stays visible
        // when nothing is saved.
        if(cursor != null && cursor.moveToFirst()) {
            // Columns are read by index in CREATE TABLE order: 0 id, 1 label, 2 docType, 3 site, 4
            // view, 5 cid.
            String id = cursor.getString(0);
            Log.d("DEBUG SNAV ID", id);

            String label = cursor.getString(1);

            String docType = cursor.getString(2);

            String site = cursor.getString(3);

            String favoriteView = cursor.getString(4);

            String cid = cursor.getString(5);

            Favorite favorite = new Favorite();
            favorite.setId(id);
            favorite.setLabel(label);
            favorite.setDocType(docType);
            favorite.setSite(site);
            favorite.setView(favoriteView);
            favorite.setCid(cid);

            TextView noFavoriteTitle = (TextView) findViewById(R.id.noFavoriteTitle);
            // id is the INTEGER PRIMARY KEY read as a string, for example "1", so any existing row
            // hides the title.
            if(!id.isEmpty()) {
                Log.d("DEBUG DATABASE", "DATABASE NOT EMPTY");
                noFavoriteTitle.setVisibility(View.INVISIBLE);
            }
        }
        // Closes this raw handle only; later deletes in onSwiped open their own connection through
        // a new FavoritesSQLiteDB.
        this.cursor.close();
        this.db.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private boolean isTablet() {
        // large or bigger screens count as tablets
        int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        return isTablet;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    public void openDatabase() {
            // MODE_PRIVATE keeps the file in the app's private storage, and the call creates the
            // file when it does not yet exist.
            this.db = openOrCreateDatabase("FSFavoritesSQLiteDB", Context.MODE_PRIVATE, null);
            Log.d("DEBUG OPEN / CREATE DB", this.db.toString());
    }

    public boolean doesDatabaseExist() {
        // Returns true when the database file is present at the path the platform uses for this
        // name.
        File dbFile = getDatabasePath("FSFavoritesSQLiteDB");
        String dataBaseString = dbFile.toString();

        File f = new File(dataBaseString);
        String dataBaseName = f.getName();

        return dbFile.exists();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {


        // Only holders from FavoriteForestsRecycleViewAdapter are handled, and any other holder leaves
        // the data unchanged.
        if (viewHolder instanceof FavoriteForestsRecycleViewAdapter.ViewHolder) {
            // get the removed item name to display it in snack bar
            String name = favoriteList.get(viewHolder.getAdapterPosition()).getLabel();

            FavoritesSQLiteDB favoritesSQLiteDB = new FavoritesSQLiteDB(FavoritesActivity.this, "FSFavorites" + GlobalVariables.forest.site);
            // Deletes by label, so every row in this site's table with the same label is removed,
            // not only the swiped one.
            favoritesSQLiteDB.deleteFavorite(name);

            // the item being removed
            final Favorite deletedItem = favoriteList.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            // remove the item from recycler view
            mAdapter.removeFavorite(viewHolder.getAdapterPosition());
            // Shows the "no favorites" title again once the last item has been swiped away.
            if (favoriteList.isEmpty()) {
                findViewById(R.id.noFavoriteTitle).setVisibility(View.VISIBLE);
            }

            // showing snack bar
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Deleted Favorite " + name, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }
}
