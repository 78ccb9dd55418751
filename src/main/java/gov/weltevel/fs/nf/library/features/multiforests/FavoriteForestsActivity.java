/*
 * Shows the user's favorite forests in a list where a left swipe deletes a row. onCreate sets the
 * orientation from the screen size and builds a custom action bar with two navigation buttons. It
 * then loads every favorite through FavoritesSQLiteDB into favoriteList and hands that same list
 * object to FavoriteForestsRecycleViewAdapter, so removals made through the adapter are seen here
 * too. A raw query on a separately opened database decides whether to hide the empty-list title. A
 * tap routes to the Forest whose name matches the favorite's label, and onResume refreshes the
 * shared GlobalVariables state before rebinding rows.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.couchbase.lite.android.AndroidContext;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.database.FavoritesSQLiteDB;
import gov.weltevel.fs.nf.library.features.favorites.model.Favorite;
import gov.weltevel.fs.nf.library.features.forest.Forest;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.CBLite;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.ArrayList;

public class FavoriteForestsActivity extends AppCompatActivity implements RecyclerForestItemTouchHelper.RecyclerItemTouchHelperListener {

        private ListView multiForestsListView;
        private MultiForestsListViewAdapter multiForestListviewAdapter;
        private ArrayList<Object> mForests = new ArrayList<>();
        private Context mContext;
        private ImageButton imageButtonUSDAPage;
        private ImageButton imageButtonAgencyPage;

    /**
     * Opened by openDatabase at the start of onCreate and closed at its end, so it cannot be used
     * after onCreate returns.
     */
    private SQLiteDatabase db;
    /**
     * onCreate reads the result columns by index 0 to 5 as id, label, docType, site, view and cid,
     * so the table's column order must match.
     */
    private static final String SELECT_SQL = "SELECT * FROM ForestFavorites";
    private Cursor cursor;
    private RecyclerView recyclerView;
    private FavoriteForestsRecycleViewAdapter mAdapter;
    private ArrayList<Favorite> favoriteList;
    private ConstraintLayout constraintLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_forests);
        mContext = this;
        openDatabase();
        doesDatabaseExist();

        // Exactly one of these two branches applies. For example, a normal-size phone screen gets
        // portrait and a large screen gets landscape.
        if(!isTablet()){
            //If it's not a tablet lock the device to portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(isTablet()){
            //If it's a tablet lock the device to landscape mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Set the custom action bar layout

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_multiforests_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        Toolbar parent = (Toolbar) getSupportActionBar()
                .getCustomView().getParent();
        // Zero insets and padding let the custom view span the toolbar's full width.
        parent.setContentInsetsAbsolute(0, 0);
        parent.getContentInsetEnd();

        parent.setPadding(0, 0, 0, 0);

        View view = getSupportActionBar().getCustomView();

        TextView customTitle = (TextView) view.findViewById(R.id.customActionBarTitle);
        customTitle.setText("Favorites");

        TextView customState = (TextView) view.findViewById(R.id.customActionBarStates);
        customState.setText("");

        imageButtonUSDAPage = (ImageButton) view.findViewById(R.id.customActionBarUSDAPage);

        //Add a click listener for the USDAButton image button
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nav document built in code with view "browser" and a fixed uri, handed to
                // Router for display.
                Nav nav =  new Nav();
                nav.docType = "nav";
                nav.navType = "";
                nav.view = "browser";
                nav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
                Router.getInstance().displayNextView(FavoriteForestsActivity.this, nav);
            }
        });

        imageButtonAgencyPage = (ImageButton) view.findViewById(R.id.customActionBarAgencyPage);

        //Add a click listener for the agency image button
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FavoriteForestsActivity.this, AgencyActivity.class));
            }
        });

        // The helper works on the ForestFavorites table; its onCreate is called directly below
        // before any records are read.
        FavoritesSQLiteDB favsDBHelper = new FavoritesSQLiteDB(this, "ForestFavorites");

        //Create a database if one does not already exist
        favsDBHelper.onCreate(favsDBHelper.getWritableDatabase());

        //Get all records
        favoriteList = favsDBHelper.getAllRecords();

        //Set the new adapter to the recyclerview
        mAdapter = new FavoriteForestsRecycleViewAdapter(getApplicationContext(),favoriteList);

        //Initialize the constraint layout id
        constraintLayout = (ConstraintLayout) findViewById(R.id.fav_constraint_layout);

        //Initialize the recyclerview id
        recyclerView = (RecyclerView) findViewById(R.id.recyclerFavForestsView);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // Drag directions 0 and swipe LEFT only; completed swipes come back to this activity's
        // onSwiped.
        RecyclerForestItemTouchHelper itemForestTouchHelper = new RecyclerForestItemTouchHelper(0, ItemTouchHelper.LEFT , this);
        new ItemTouchHelper(itemForestTouchHelper).attachToRecyclerView(recyclerView);

        //Add an item touch listener for RecyclerView
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }


        };

        // No drag or swipe directions, onMove returns false and onSwiped is empty, so this second
        // helper neither reorders, moves away nor deletes rows.
        ItemTouchHelper recyclerTouchListener = new ItemTouchHelper(simpleCallback);
        recyclerTouchListener.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new FavoriteForestsRecycleViewAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new FavoriteForestsRecycleViewAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The position comes from RecyclerTouchListener for the tapped child and indexes
                // favoriteList directly, which works because rows and list stay aligned through
                // removeFavorite.
                Favorite singleFavorite = favoriteList.get(position);

                String myId = singleFavorite.getId();
                String myLabel = singleFavorite.getLabel();

                //Find the forest in the forestList that has a name value equal to the favorite's label
                Forest selectedForest = Forest.getForestByName(myLabel);

                Router.getInstance().displayNextView(FavoriteForestsActivity.this.mContext, selectedForest);



                String myDocType = singleFavorite.getDocType();
                String mySite = singleFavorite.getSite();
                String myView = singleFavorite.getView();
                String myCid = singleFavorite.getCid();



            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // This query reads the database opened by openDatabase, not through the helper above.
        cursor = db.rawQuery(SELECT_SQL, null);
        cursor.moveToFirst();

        if(cursor != null){

            // Only the first row is examined. If the table is empty, moveToFirst is false and the
            // no-favorites title keeps its layout visibility.
            if (cursor.moveToFirst()){
                //Get the id value
                String id = cursor.getString(0);
                //Get the label value
                String label = cursor.getString(1);
                //Get the docType value
                String docType = cursor.getString(2);
                //Get the site value
                String site = cursor.getString(3);
                //Get the view value
                String favView = cursor.getString(4);
                //Get the cid value
                String cid = cursor.getString(5);

                Favorite forestFavorite = new Favorite();

                forestFavorite.setId(id);
                forestFavorite.setLabel(label);
                forestFavorite.setDocType(docType);
                forestFavorite.setSite(site);
                forestFavorite.setView(favView);
                forestFavorite.setCid(cid);

                TextView textview = (TextView) findViewById(R.id.noForestFavoriteTitle);

                // A non-empty id in the first row counts as having favorites, so the placeholder
                // title is hidden.
                if(!(id.isEmpty())){
                    Log.d("DEBUG DATABASE","DATABASE NOT EMPTY");
                    textview.setVisibility(View.INVISIBLE);
                }

            }
        }
        // Both are closed here, so the cursor and the raw connection do not outlive onCreate.
        cursor.close();
        db.close();

    }

    /**
     * Masks out the size bits of screenLayout. The size constants rise from small to xlarge, so
     * large and xlarge both count as a tablet.
     */
    private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Must run before the raw query in onCreate. It creates the private database file when absent.
     */
    public void openDatabase(){
        db = openOrCreateDatabase("FSFavoritesSQLiteDB", Context.MODE_PRIVATE,null);
        Log.d("DEBUG OPEN / CREATE DB", db.toString());
    }

    /**
     * Reports whether a file exists at the app's database path for this name.
     */
    public boolean doesDatabaseExist() {

        File dbFile = this.getDatabasePath("FSFavoritesSQLiteDB");

        String fullFileName = dbFile.toString();

        String fileName = new File(fullFileName).getName();

        return dbFile.exists();
    }

    /**
     * The position is taken from getAdapterPosition rather than from the position argument.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        //Delete the swiped favorite from the database and the list

        if (viewHolder instanceof FavoriteForestsRecycleViewAdapter.ViewHolder) {

            // The label and item are read before removal, because removeFavorite shifts later
            // entries down by one. For example, deleting index 1 of 3 moves old index 2 to index
            // 1.
            String name = favoriteList.get(viewHolder.getAdapterPosition()).getLabel();
            final Favorite deletedItem = favoriteList.get(viewHolder.getAdapterPosition());

            //Delete the favorite from the database
            FavoritesSQLiteDB deleteDBHelper = new FavoritesSQLiteDB(this, "ForestFavorites");
            // The database row is deleted by label, not by id.
            deleteDBHelper.deleteFavorite(name);

            final int deletedIndex = viewHolder.getAdapterPosition();

            // This removes the entry from favoriteList itself and animates only this row.
            mAdapter.removeFavorite(viewHolder.getAdapterPosition());
            // Once the last favorite is gone, the placeholder that onCreate may have hidden is
            // shown again.
            if (favoriteList.isEmpty()) {
                findViewById(R.id.noForestFavoriteTitle).setVisibility(View.VISIBLE);
            }

            // showing snack bar
            Snackbar snackbar = Snackbar
                    .make(constraintLayout, "Deleted Favorite " + name, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }

    }

    /**
     * Runs after onCreate and on every return to the activity. It reopens the CBLite database into
     * GlobalVariables.dB and reloads GlobalVariables.forest before rebinding. Rows are rebound
     * from favoriteList as it stands; the list is not re-read from storage.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AssetManager assets = mContext.getAssets();
        GlobalVariables.dB = new CBLite(new AndroidContext(mContext), assets).openDatabase("db");
        GlobalVariables.forest =  Forest.getForest();

        mAdapter.notifyDataSetChanged();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
