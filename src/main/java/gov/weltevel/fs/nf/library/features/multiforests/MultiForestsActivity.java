/*
 * Shows the region's forests as a searchable list, grouped under state headings, in a sliding
 * panel over a web map, and opens a chosen forest on its own screen. onCreate flattens the grouped
 * forests into mForests, which feeds the list adapter and is read back by the list-click and
 * map-tap lookups. When GlobalVariables.mapPublic is false, the map and the state buttons are
 * hidden and only the list remains. Otherwise a portal item is loaded, wrapped in an ArcGISMap and
 * set on the MapView. The first completed draw matches the state, forest and site layers by name,
 * fits the view to the listed states and enables the map controls. State buttons, map taps and the
 * home icon all need those layers, so each checks them for null first.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.FeatureSet;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.DrawStatus;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedEvent;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedListener;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.portal.PortalItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.forest.FSMapInfo;
import gov.weltevel.fs.nf.library.features.forest.Forest;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.Router;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiForestsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds this activity; list clicks use it as the context when routing to a forest.
     */
    private Context mContext;

    /**
     * Extent of the union of all listed states, set by getStateBoundaries after the first
     * completed draw; the home icon does nothing while it is null.
     */
    private Viewpoint kInitialViewpoint;
    /**
     * Same extent as kInitialViewpoint, kept as a raw envelope.
     */
    private Envelope kInitialEnvelope;
    private Viewpoint kFSViewpoint;
    /**
     * Taken from the MapView only on the map path with a non-empty webmap id, and null otherwise.
     */
    private LocationDisplay mLocationDisplay;

    private MapView mMapView;
    private Portal mPortal;
    private PortalItem mPortalItem;
    private ArcGISMap mMap;
    /**
     * Copied from GlobalVariables.forest.map; it supplies the webmap id and the layer and field
     * names used to find and query layers.
     */
    public FSMapInfo mFSMapInfo;
    private TextView gpsicon;
    private TextView homeicon;
    private Point gpsPoint;
    public String mWebmapid;
    /**
     * The layer names are matched case-insensitively as substrings of operational layer names in
     * setFeatureLayers; the field names are upper-cased before they go into where clauses or serve
     * as attribute keys.
     */
    private String mStateLayerName;
    private String mStateFieldName;
    private String mForestLayerName;
    private String mForestFieldName;
    private String mSiteLayerName;
    private String mSiteFieldName;

    /**
     * Null until setFeatureLayers runs after the first completed draw, and still null if no layer
     * name matches.
     */
    private FeatureLayer mStateFeatureLayer;
    private FeatureLayer mForestFeatureLayer;
    private FeatureLayer mSiteFeatureLayer;
    private FeatureSet mStateFeatureSet;
    private FeatureSet mForestFeatureSet;
    private FeatureSet mSiteFeatureSet;

    /**
     * Passed with reqPermissions to requestPermissions.
     */
    private int requestCode = 2;
    /**
     * Both location permissions are checked and requested together; onRequestPermissionsResult
     * looks only at the first, fine-location result.
     */
    String[] reqPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /*forest layer variables */
    private FeatureLayer mfLayer = null;
    private SearchView mSearchView;
    private ListView mForestList;
    private ProgressBar mActiveIndicator;
    private Iterable<Feature> mStateSelectedFeatures;
    private Iterable<Feature> mForestSelectedFeatures;
    private FeatureSet featureSet;

    /*slide panel*/
    private SlidingUpPanelLayout slidingLayout;
    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private ListView multiForestsListView;

    /**
     * Flat list of state heading strings, each followed by that state's Forest objects;
     * onItemClick reads it by row position and getForest scans it by name.
     */
    private ArrayList<Object> mForests = new ArrayList<Object>();
    private MultiForestsListViewAdapter multiForestListviewAdapter;

    /*views*/
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavForestsListExpand;
    private LinearLayout bottomNavForestsListCollapse;
    private LinearLayout bottomNavFavorites;

    /* Override onCreate for this Activity */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiforests);
        mContext = this;
        /* Setup of custom font */
        Typeface calciteFont = Typeface.createFromAsset(getAssets(), "CalciteWebCoreIcons.ttf");

        /* Progress bar */
        mActiveIndicator = findViewById(R.id.r6mapProgressBar);
        // Stays visible until the map finishes drawing; the list-only path hides it again below.
        mActiveIndicator.setVisibility(View.VISIBLE);

        /* Support Action Bar */
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_multiforests_layout);

        /* Remove extra padding */
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom view sits inside the support Toolbar; zeroing the content insets and padding
        // lets the custom layout span the full bar width.
        Toolbar parent=(Toolbar)getSupportActionBar().getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.getContentInsetEnd();
        parent.setPadding(0, 0, 0, 0);

        View view = getSupportActionBar().getCustomView();
        imageButtonUSDAPage = (ImageButton) view.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Go to nav screen
                Nav nav = new Nav();
                // The Router receives a nav document whose view is "browser" and whose uri is the
                // department home page given below.
                nav.docType = "nav";
                nav.navType = "";
                nav.view = "browser";
                nav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
                // Navigate to Content screen
                Router.getInstance().displayNextView(MultiForestsActivity.this, nav);
            }
            });
        imageButtonAgencyPage = (ImageButton) view.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MultiForestsActivity.this, AgencyActivity.class);
                startActivity(intent);
            }
        });
        // Turns the comma-separated state list into the subtitle; for example, "OR,WA" becomes "OR
        // & WA".
        String states = GlobalVariables.forest.states.replace(",","  & ");
        /* Set ActionBar Title */
        TextView titleText = (TextView) view.findViewById(R.id.customActionBarTitle);
        titleText.setText(GlobalVariables.forest.name);
        /* Set ActionBar State(s) */
        TextView statesText = (TextView) view.findViewById(R.id.customActionBarStates);
        statesText.setText(states);

        // Keyed by state name; the same map drives the list sections, the state buttons and the
        // state-boundary query, so all three follow its key order.
        Map<String, List<Forest>> fsSortedForests = Forest.getForestsByState();
        // generate section headers and list items for the forest list

        List<StateSections> stateSections = Forests.getForestsWithSections(fsSortedForests);
        // Each section adds its heading first, when the heading is non-empty, and then its items,
        // so a heading always comes before its forests in mForests.
        for (StateSections s : stateSections) {
            if (s.getHeadings() !=""){
                mForests.add(s.getHeadings());
            }
            for(Object item : s.getItems()){
                mForests.add(item);
            }

        }

        /* Initialize the forest list adapter */
        multiForestListviewAdapter = new MultiForestsListViewAdapter(this, mForests);
        // The activity itself handles row clicks through onItemClick.
        multiForestsListView = findViewById(R.id.multiForestsListView);
        multiForestsListView.setAdapter(multiForestListviewAdapter);
        multiForestsListView.setOnItemClickListener(this);
        multiForestListviewAdapter.notifyDataSetChanged();
        slidingLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);

        // Set up the search
        mSearchView = (SearchView) findViewById(R.id.searchView);
        // The search field is shown expanded but without focus, so the keyboard does not open when
        // the screen starts.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();
        mSearchView.setQuery("", false);
        mSearchView.setQueryHint("Search Forest");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the adapter; returning false keeps the SearchView's
                // default handling.
                multiForestListviewAdapter.filter(newText);
                return false;
            }
        });

        // When the search field gains focus, anchor the sliding panel
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Anchoring raises the panel to its anchor point, which brings the list under the
                // search field into view.
                if(hasFocus) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                }
            }
        });

        // Bottom nav bar, clicking on home icon
        bottomNavHome = findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home only anchors the panel; it does not reset the map view.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
        });

        // Clicking forests list icon in bottom nav bar
        bottomNavForestsListExpand = findViewById(R.id.bottomNavForestsExpandID);
        bottomNavForestsListExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expand and collapse buttons swap visibility, so only the one that reverses
                // the current panel state is shown.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                bottomNavForestsListExpand.setVisibility(View.GONE);
                bottomNavForestsListCollapse.setVisibility(View.VISIBLE);
            }
        });
        bottomNavForestsListCollapse = findViewById(R.id.bottomNavForestsCollapseID);
        bottomNavForestsListCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                bottomNavForestsListExpand.setVisibility(View.VISIBLE);
                bottomNavForestsListCollapse.setVisibility(View.GONE);
            }
        });

        bottomNavFavorites = findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FavoriteForestsActivity on top of this one.
                Intent intent = new Intent(MultiForestsActivity.this, FavoriteForestsActivity.class);
                startActivity(intent);
            }
        });

        // Phones are locked to portrait and tablets to landscape; isTablet counts large and
        // extra-large screens as tablets.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mMapView = findViewById(R.id.mapViewRegion);
        homeicon = (TextView) findViewById(R.id.r6homeicon);
        gpsicon = (TextView) findViewById(R.id.r6gpsicon);

        /* show if no map available */
        if(!GlobalVariables.mapPublic) {
            // In list-only mode the map, its icons and the state button row are hidden, and the
            // panel stays anchored because touch dragging is turned off.
            Log.d("DEBUG", "not show map");
            // hide mapview, homeicon,  gpsicon, mActiveIndicator
            LinearLayout forestsSection = (LinearLayout) findViewById(R.id.forestsSection);
            forestsSection.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = forestsSection.getLayoutParams();
            // A height of 0 makes the state button row take no space; making it invisible alone
            // would still reserve its area.
            layoutParams.height = 0;
            forestsSection.setLayoutParams(layoutParams);
            mMapView.setVisibility(View.INVISIBLE);
            homeicon.setVisibility(View.INVISIBLE);
            gpsicon.setVisibility(View.INVISIBLE);
            mActiveIndicator.setVisibility(View.INVISIBLE);
            slidingLayout.setTouchEnabled(false);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            bottomNavForestsListExpand.setVisibility(View.INVISIBLE);
            bottomNavForestsListCollapse.setVisibility(View.INVISIBLE);
        }
        else{
            slidingLayout.setPanelSlideListener(onSlideListener());

            // Anchor point of the list panel
            slidingLayout.setAnchorPoint(0.45f);
            // Initial state of the list, anchor the search bar
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

            // generate state demarcater
            generateStateButtons(fsSortedForests);

            // use this setENabled to false to prevent the user from clicking on the map components before
            // the map loads
            homeicon = (TextView) findViewById(R.id.r6homeicon);
            // Disabled until the first completed draw, because its handler needs kInitialViewpoint
            // and the state layer.
            homeicon.setEnabled(false);
            homeicon.setText(Html.fromHtml("\ue62f"));
            homeicon.setTypeface(calciteFont);
            homeicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears any state highlighted by a state button, then returns to the view
                    // that frames all listed states.
                    if (kInitialViewpoint!= null) {
                        if (mStateFeatureLayer != null) {
                            mStateFeatureLayer.clearSelection();
                        }
                        mMapView.setViewpoint(kInitialViewpoint);
                    }
                }
            });
            gpsicon = (TextView) findViewById(R.id.r6gpsicon);
            // Enabled together with the map after the first completed draw, so mLocationDisplay
            // and mMap are set whenever this handler runs.
            gpsicon.setEnabled(false);
            gpsicon.setText(Html.fromHtml("\ue630"));
            gpsicon.setTypeface(calciteFont);
            gpsicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("DEBUG", "gpsicon is clicked");
                    // Auto-pan is turned off so the map does not follow the device; the position
                    // is only read here.
                    mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
                    if (!mLocationDisplay.isStarted()) {
                        mLocationDisplay.startAsync();
                    }
                    // Right after startAsync the display may have no location yet.
                    Point location = mLocationDisplay.getLocation() == null ? null : mLocationDisplay.getLocation().getPosition();
                    if (location != null) {
                        double x = location.getX();
                        double y = location.getY();
                        // Stores the reported x and y in gpsPoint as a point tagged with the map's
                        // spatial reference.
                        Point wgspoint = new Point(x, y, mMap.getSpatialReference());
                        gpsPoint = wgspoint;
                    }
                }
            });
            // The current forest's map info supplies the layer and field names. An empty webmap id
            // ends onCreate here, so no map loads and the icons stay disabled.
            mFSMapInfo = GlobalVariables.forest.map;
            mWebmapid = mFSMapInfo.webmapid;
            Log.d("DEBUG webmapid", mWebmapid);
            if (mWebmapid.isEmpty()) {
                return;
            } else {
                mStateLayerName =  mFSMapInfo.statelayer;
                mStateFieldName  = mFSMapInfo.statefieldname;
                mForestLayerName = mFSMapInfo.forestlayer;
                mForestFieldName = mFSMapInfo.forestfieldname;
                mSiteLayerName = mFSMapInfo.reclayer;
                mSiteFieldName = mFSMapInfo.recfieldname;

            }
            // Enable the licence
            ArcGISRuntimeEnvironment.setLicense("runtimelite,1000,YOUR_CLIENT_ID,none,YOUR_LICENSE_KEY");
            mMapView = (MapView) findViewById(R.id.mapViewRegion);
            mMapView.setEnabled(false);
            // The webmap id is looked up as an item on the public ArcGIS portal.
            mPortal = new Portal("http://www.arcgis.com/");
            mPortalItem = new PortalItem(mPortal, mWebmapid);
            // Loading runs in two async steps: first the portal item, then the map built from it.
            // Each done listener checks for LOADED and stops quietly on any other status.
            mPortalItem.loadAsync();
            mPortalItem.addDoneLoadingListener(new Runnable() {

                @Override
                public void run() {
                    if (mPortalItem.getLoadStatus() != LoadStatus.LOADED) {
                        return;
                    }
                    mMap = new ArcGISMap(mPortalItem);
                    mMap.addDoneLoadingListener(new Runnable() {
                        @Override
                        public void run() {
                            if (mMap.getLoadStatus() != LoadStatus.LOADED) {
                                return;
                            }
                            // Set a listener to ensure all layers (operational, basemap, annotation) have loaded and draw status is completed.
                            DrawStatusChangedListener drawStatusChangedListener = new DrawStatusChangedListener() {
                                @Override
                                public void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent) {
                                    // Only a COMPLETED draw counts; in-progress draw events are
                                    // ignored.
                                    if (drawStatusChangedEvent.getDrawStatus() != DrawStatus.COMPLETED) {
                                        return;
                                    }
                                    // A null visible area means the view has no extent yet. In
                                    // that case the layers are not matched and the view is not
                                    // fitted, but the controls are still enabled.
                                    if (mMapView.getVisibleArea() != null) {
                                        Log.d("debug map:", "initial area");
                                        // setFeatureLayers must run before reScaleMap, because the
                                        // state-boundary query needs mStateFeatureLayer.
                                        setFeatureLayers();
                                        reScaleMap();
                                    } else {
                                        Log.d("debug map:", "initial area is null");
                                    }
                                    mMapView.setEnabled(true);
                                    gpsicon.setEnabled(true);
                                    homeicon.setEnabled(true);
                                    mSearchView.setEnabled(true);
                                    // Removing itself makes this a one-shot step, so later redraws
                                    // from panning or zooming do not match layers or refit the
                                    // view again.
                                    mMapView.removeDrawStatusChangedListener(this);
                                    mActiveIndicator.setVisibility(View.GONE);
                                }
                            };
                            // Registered before setMap so the first completed draw of the new map
                            // is not missed.
                            mMapView.addDrawStatusChangedListener(drawStatusChangedListener);
                            mMapView.setMap(mMap);

                        }
                    });

                    mMap.loadAsync();
                }

            });

            // hide the progress bar once the map view has finished drawing
            mMapView.addDrawStatusChangedListener(new DrawStatusChangedListener() {
                @Override
                public void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent) {
                    // A separate one-shot listener whose only job is to hide the progress bar on
                    // the first completed draw.
                    if (drawStatusChangedEvent.getDrawStatus() == DrawStatus.COMPLETED) {
                        mActiveIndicator.setVisibility(View.GONE);
                        Log.d("debug map:", "mapview drawing complete");
                        mMapView.removeDrawStatusChangedListener(this);
                    }
                }
            });

            // allow user select and fetch forest name from forest layer
            mMapView.setOnTouchListener(new DefaultMapViewOnTouchListener(this, mMapView) {

                // Handle single taps on the map
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Shown while the query runs and hidden in every outcome below.
                    mActiveIndicator.setVisibility(View.VISIBLE);
                    // Get the point that was clicked and convert it to a point in map coordinates
                    final android.graphics.Point screenPoint = new android.graphics.Point(Math.round(e.getX()),
                            Math.round(e.getY()));
                    // Create a point from where the user clicked
                    Point clickPoint = mMapView.screenToLocation(screenPoint);
                    // create a envelope around the point
                    double offset = 20 * mMapView.getUnitsPerDensityIndependentPixel();
                    // The query box reaches 20 density-independent pixels on each side of the tap,
                    // converted to map units. For example, at 30 map units per dp the offset is
                    // 600, which gives a 1200 by 1200 box centered on the tap.
                    Envelope boundPoint = new Envelope(clickPoint.getX() - offset,
                            clickPoint.getY() - offset, clickPoint.getX() + offset,
                            clickPoint.getY() + offset, mMap.getSpatialReference());

                    final QueryParameters queryparam = new QueryParameters();
                    queryparam.setGeometry(boundPoint);
                    // select the intersection forest feature
                    // Make sure the forest feature layer has been initialized from the service
                    if (mForestFeatureLayer != null) {
                        // Clearing first and using SelectionMode.NEW leaves only the forests under
                        // this tap highlighted.
                        mForestFeatureLayer.clearSelection();
                        final ListenableFuture<FeatureQueryResult> future = mForestFeatureLayer.selectFeaturesAsync(queryparam, FeatureLayer.SelectionMode.NEW);
                        future.addDoneListener(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Iterator<Feature> featureIterator = future.get().iterator();
                                    // Only the first selected forest is opened, even when the box
                                    // covers several.
                                    if (featureIterator.hasNext()) {
                                        Feature feature = featureIterator.next();
                                        // show the forest description
                                        showFeatureInfo(feature);
                                        // The toast names the feature from its FORESTNAME
                                        // attribute.
                                        Toast.makeText(getApplicationContext(), feature.getAttributes().get("FORESTNAME") + " features selected", Toast.LENGTH_LONG).show();
                                    }
                                    mActiveIndicator.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    // If the query future fails, the error is logged, the
                                    // indicator is hidden and no forest opens.
                                    Log.e(getResources().getString(R.string.app_name), "Select feature failed: " + ex.getMessage());
                                    mActiveIndicator.setVisibility(View.GONE);
                                }
                            }
                        });


                    } else {
                        // Until the forest layer is matched, a tap does nothing and is reported as
                        // not handled.
                        mActiveIndicator.setVisibility(View.GONE);
                        return false;
                    }
                    // The query finishes later on its own listener; the tap also goes on to the
                    // default map handler.
                    return super.onSingleTapConfirmed(e);
                }

            });

            // Request location permissions when the location data source fails to start
            mLocationDisplay = mMapView.getLocationDisplay();
            // Acts only when the data source has stopped with an error; a start or a clean stop
            // returns early.
            mLocationDisplay.addDataSourceStatusChangedListener(new LocationDisplay.DataSourceStatusChangedListener() {
                @Override
                public void onStatusChanged(LocationDisplay.DataSourceStatusChangedEvent dataSourceStatusChangedEvent) {
                    if (dataSourceStatusChangedEvent.isStarted()) {
                        return;
                    }
                    if (dataSourceStatusChangedEvent.getError() == null) {
                        return;
                    }

                    boolean permissionCheck1 = ContextCompat.checkSelfPermission(MultiForestsActivity.this, reqPermissions[0]) ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean permissionCheck2 = ContextCompat.checkSelfPermission(MultiForestsActivity.this, reqPermissions[1]) ==
                            PackageManager.PERMISSION_GRANTED;

                    // Both permissions are requested together with requestCode, and the answer
                    // arrives in onRequestPermissionsResult.
                    if (!(permissionCheck1 && permissionCheck2)) {
                        // If permissions are not already granted, request permission from the user.
                        ActivityCompat.requestPermissions(MultiForestsActivity.this, reqPermissions, requestCode);
                    }
                }

            });



        }

        /*
         * Anchor the sliding panel after the first global layout.
         */
        getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Only the first global layout pass anchors the panel, so the expand and collapse
            // buttons keep their state. This listener is registered only when onCreate reaches its end.
            public void onGlobalLayout() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // MultiDex is installed while the base context is being attached, before classes from
        // secondary dex files are needed.
        super.attachBaseContext(newBase);
        // enable multidex support
        MultiDex.install(this);
    }

    private void showInputMethod(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Reads the forest name from the attribute named by the configured forest field, upper-cased,
     * and opens that forest. The global forest lookup is tried first and the list in mForests
     * second. A feature without that attribute, or a name found in neither place, opens nothing.
     */
    private void showFeatureInfo(Feature f) {
        String forestName = "";
        Object attrs = f.getAttributes().get(mForestFieldName.toUpperCase());
        if (attrs != null) {
            forestName = String.valueOf(attrs);
            Forest forest = Forest.getForestByName(forestName);
            if (forest != null) {
                gotoForest(forest);
            } else {
                // Fall back to the forests shown in the list
                Forest forestFromService = getForest(forestName);
                if (forestFromService != null) {
                    gotoForest(forestFromService);
                }
            }
        }
    }

    /**
     * Hands the forest to the Router, the same path a list click takes.
     */
    private void gotoForest(Forest forest) {
        Router.getInstance().displayNextView(this, forest);
    }

    /**
     * Walks the map's operational layers and keeps each one whose name contains a configured layer
     * name, compared case-insensitively. The site name is tested first, then forest, then state,
     * so a layer whose name contains several of them counts as the earlier kind. A later matching
     * layer replaces an earlier one of the same kind. A matched layer must be a FeatureLayer or
     * the cast throws, and each kind gets its own selection color and width.
     */
    private void setFeatureLayers() {
        for (Layer layer : this.mMap.getOperationalLayers()) {
            Log.d("debug layer name:", layer.getName());
            if (layer.getName().toLowerCase().contains(mSiteLayerName.toLowerCase())) {
                mSiteFeatureLayer =  (FeatureLayer) layer;
                mSiteFeatureLayer.setSelectionColor(0xff7a003c);
                mSiteFeatureLayer.setSelectionWidth(2.0);
            } else if (layer.getName().toLowerCase().contains(mForestLayerName.toLowerCase())) {
                mForestFeatureLayer =  (FeatureLayer) layer;
                mForestFeatureLayer.setSelectionColor(0xff00ffff);
                mForestFeatureLayer.setSelectionWidth(1.5);
            } else if (layer.getName().toLowerCase().contains(mStateLayerName.toLowerCase())) {
                mStateFeatureLayer = (FeatureLayer) layer;
                mStateFeatureLayer.setSelectionColor(0xffff0000);
                mStateFeatureLayer.setSelectionWidth(1.0);
            }
        }
    }

    /**
     * Masks out the screen size class and treats large and extra-large screens as tablets; for
     * example, SCREENLAYOUT_SIZE_LARGE (3) passes the >= test while NORMAL (2) does not.
     */
    private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private View.OnClickListener onShowListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalVariables.mapPublic){
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else{
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }

            }
        };
    }

    private View.OnClickListener onHideListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalVariables.mapPublic){
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
                else{
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        };
    }

    private SlidingUpPanelLayout.PanelSlideListener onSlideListener() {
        return new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {
            }
        };
    }

    /**
     * Adds one equal-weight button per state key to the forestsSection row; a width of 0 with
     * weight 1 splits the row evenly. Button ids are the loop index 0, 1, 2 and so on, and only
     * the last button gets a 10 pixel end margin. A click zooms to that state through
     * stateButtonPressed.
     */
    public void generateStateButtons(Map<String, List<Forest>> fsSortedForests) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.forestsSection);
        int index = 0;
        for (final String stateName: fsSortedForests.keySet()) {
            Button button = new Button(this);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            button.setText(stateName);
            button.setId(index);
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.background_brown_saddle));
            button.setTextColor(ContextCompat.getColor(this, R.color.text_white));
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            button.setWidth(0);
            if(index == fsSortedForests.keySet().size() - 1) {
                params.setMarginEnd(10);
            }
            button.setLayoutParams(params);
            linearLayout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stateButtonPressed(stateName);
                    Toast.makeText(view.getContext(), "Button clicked index = " + stateName.toUpperCase(), Toast.LENGTH_SHORT).show();
                }
            });
            index++;
        }
    }

    /**
     * Selects the state whose field value matches case-insensitively and zooms to its extent; for
     * example, field "state_name" and "Oregon" give upper(STATE_NAME) = 'OREGON'. Single quotes in
     * the name are doubled so they stay inside the SQL literal. The selection stays highlighted
     * until the home icon or another state press clears it. Nothing happens before the state layer
     * is matched.
     */
    private void stateButtonPressed(String stateName) {
        if (mStateFeatureLayer == null) {
            return;
        }
        String whereClause = "upper(" + mStateFieldName.toUpperCase() +  ") = " + "'" + stateName.replace("'", "''").toUpperCase() + "'" ;
        mStateFeatureLayer.clearSelection();
        QueryParameters queryParameters = new QueryParameters();
        queryParameters.setWhereClause(whereClause);
        final ListenableFuture<FeatureQueryResult> future = mStateFeatureLayer.selectFeaturesAsync(queryParameters, FeatureLayer.SelectionMode.NEW);
        future.addDoneListener(new Runnable() {
            @Override
            public void run() {
                try {
                    FeatureQueryResult result = future.get();
                    Feature moveFeature;
                    if (result.iterator().hasNext()) {
                        moveFeature = result.iterator().next();
                        // Only the first match is used; with no match the view stays unchanged.
                        mMapView.setViewpoint(new Viewpoint(moveFeature.getGeometry().getExtent()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Pause on Activity Pause */
    @Override
    protected void onPause(){
        super.onPause();
        // The MapView is paused and resumed along with the activity.
        mMapView.pause();
    }

    /* Resume on Activity Resume */
    @Override
    protected void onResume(){
        super.onResume();
        mMapView.resume();
        // Redraws the list rows when the activity comes back to the front.
        multiForestListviewAdapter.notifyDataSetChanged();
    }

    /* Stop the location display and dispose of the map on Activity Destroy */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // mLocationDisplay stays null when onCreate returned early for an empty webmap id.
        if (mLocationDisplay != null) {
            mLocationDisplay.stop();
        }
        // dispose releases the MapView's resources, so it must not be used after this.
        mMapView.dispose();
    }

    /**
     * Changing the id after onCreate does not reload the map, because the portal item is built
     * only in onCreate.
     */
    public void setWebMapId(String webmapid) {
        mWebmapid = webmapid;
    }

    public String getWebMapId() {
        return mWebmapid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked. mLocationDisplay is set whenever a request was made,
        // since only its own status listener makes the request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // if permission was granted, enable location display
            mLocationDisplay.startAsync();
        }
    }

    /* Go to the individual pages by clicking the items */
    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, View v, int i, long id) {
        Log.d("DEBUG forest list ", "clicked");
        mActiveIndicator.setVisibility(View.VISIBLE);
        // i indexes mForests directly; heading rows are strings, not Forest objects, so clicking
        // one opens nothing.
        Object selectedObject = mForests.get(i);
        Log.d("DEBUG RECYCVIEW FORLIST", String.valueOf(i));
        if (selectedObject instanceof Forest) {
            Router.getInstance().displayNextView(mContext, (Forest) selectedObject);
            mActiveIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan of mForests for the first Forest whose name equals forestName, ignoring case;
     * headings are skipped, and null means no match.
     */
    private Forest getForest(String forestName) {
        if (mForests.size() > 0) {
            for (Object item : mForests) {
                if (item instanceof Forest) {
                    Forest f = (Forest) item;
                    if (f.name.equalsIgnoreCase(forestName)) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    // fit the map extent to the states of the forests
    private void reScaleMap() {
        double minScale = Double.valueOf(mMapView.getMapScale()) / 4;
        // The fitting happens asynchronously in getStateBoundaries, while the panel is anchored
        // right away.
        getStateBoundaries();
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    /**
     * Selects every listed state in one query, unions their geometries and uses the union's extent
     * both as the map's initial viewpoint and as the home view. The selection only serves to fetch
     * the geometries and is cleared afterwards, so no state stays highlighted.
     */
    private void getStateBoundaries() {
        List<String> whereList = new ArrayList<String>();
        Map<String, List<Forest>> fsSortedForests = Forest.getForestsByState();
        String newWhere = "";
        String currState = "";
        int i = 0;
        // Builds a comma-separated list of quoted state names with their quotes doubled; every key
        // but the last gets a trailing comma. For example, keys Oregon and Washington give
        // 'Oregon','Washington', and a single key gives just 'Oregon'.
        for (String key : fsSortedForests.keySet()) {
            currState = key.replace("'", "''");
            if (i < fsSortedForests.keySet().size()-1) {
                newWhere = newWhere + "'" + currState + "',";
            }

            if (i == fsSortedForests.entrySet().size()-1) {
                newWhere = newWhere + "'" + currState + "'";
            }
            i++;
        }
        // Upper-casing both the field and the list makes the IN match case-insensitive, as in
        // upper(STATE) IN ('OREGON','WASHINGTON').
        String whereClause = "upper(" + mStateFieldName.toUpperCase() +  ") IN (" + newWhere.toUpperCase() + ")";
        Log.d("state whereClause: ", whereClause);
        if(mStateFeatureLayer!=null) {
            final QueryParameters queryParameters = new QueryParameters();
            queryParameters.setWhereClause(whereClause);
            final ListenableFuture<FeatureQueryResult> future = mStateFeatureLayer.selectFeaturesAsync(queryParameters, FeatureLayer.SelectionMode.NEW);
            future.addDoneListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        FeatureQueryResult result = future.get();
                        final Iterator<Feature> iterator = result.iterator();
                        Feature moveFeature;
                        Geometry calGeom = null;
                        // Folds the geometries with GeometryEngine.union; the first feature seeds
                        // calGeom, so the loop never unions with null.
                        while (iterator.hasNext()) {
                            moveFeature = iterator.next();
                            Geometry nextGeom = moveFeature.getGeometry();
                            if (calGeom!=null){
                                calGeom = GeometryEngine.union(calGeom, nextGeom);}
                            else{
                                calGeom = nextGeom;}
                        }
                        Iterable<Feature> iterable = new Iterable<Feature>() {
                            @NonNull
                            @Override
                            public Iterator<Feature> iterator() {
                                return iterator;
                            }
                        };
                        mStateFeatureLayer.unselectFeatures(iterable);
                        // With no matching states, calGeom stays null and the view is left as it
                        // is, so the home icon keeps doing nothing.
                        if (calGeom != null) {
                            kInitialViewpoint = new Viewpoint(calGeom.getExtent());
                            kInitialEnvelope = calGeom.getExtent();
                            mMap.setInitialViewpoint(kInitialViewpoint);
                            mMapView.setViewpoint(kInitialViewpoint);
                        }
                        mStateFeatureLayer.clearSelection();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mStateFeatureLayer.clearSelection();
                }
            });
            mStateFeatureLayer.clearSelection();
        }

    }
}
