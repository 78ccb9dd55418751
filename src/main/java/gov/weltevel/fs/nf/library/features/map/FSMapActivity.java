package gov.weltevel.fs.nf.library.features.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.couchbase.lite.Document;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.FeatureSet;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.DrawStatus;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedEvent;
import com.esri.arcgisruntime.mapping.view.DrawStatusChangedListener;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapScaleChangedEvent;
import com.esri.arcgisruntime.mapping.view.MapScaleChangedListener;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.portal.PortalItem;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.forest.FSMapInfo;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.recreation.Recreation;
import gov.weltevel.fs.nf.library.helper.Router;

import java.util.Iterator;
import java.util.Map;

//..............................................................................
//..............................................................................
public class FSMapActivity extends AppCompatActivity {

    // member variables
    private Context             mContext;
    private MapView             mMapView;
    private ArcGISMap           mMap;
    private Callout             mCallout;
    private DrawerLayout        mDrawerLayout;
    private String[]            mNavigationDrawerItemTitles;
    private ListView            mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String              mActivityTitle;
    private Portal              mPortal;
    private PortalItem          mPortalItem;
    private ProgressBar         mActiveIndicator;
    private TextView            gpsicon;
    private TextView            homeicon;
    private ImageButton         imageButtonAgencyPage;
    private TextView            mMapScale;
    private Point               gpsPoint;
    private Double              mMapScaleValue;
    private Envelope            kFSViewpoint;
    private Envelope            kInitialViewpoint;
    private String              mWebmapid;
    private String              mWebmapinfo;
    private Nav                 selectedNav;
    private String              mRecLayerName = "recreation opportunities";
    private String              mRecFieldName = "RECAREANAME";
    private FeatureSet          featureSet;
    private LocationDisplay     mLocationDisplay;

    private int                 requestCode = 2;

    String[] reqPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private String[]            msitenames  = new String[0];
    private FeatureLayer        mfLayer     = null;

    //.........................................................................
    // Activity Life cycle
    //.........................................................................
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the layout
        setContentView(R.layout.activity_map);

        // get arguments
        Intent intent = getIntent();
        // selectedNav must be present: its label, webMapId and map are read below without null
        // checks. sitenames may be absent, and zoomToSite returns early on null or empty.
        selectedNav = (Nav) intent.getSerializableExtra("selectedNav");

        // get selected site name(s)
        msitenames = intent.getStringArrayExtra("sitenames");

        // init the progress indicator
        mActiveIndicator = (ProgressBar) findViewById(R.id.mapProgressBar);
        mActiveIndicator.setVisibility(View.VISIBLE);

        // lock out rotation on phone
        // as we are using a phone view in portrait also
        if (!isTablet()) {
            // Phones are held in portrait and large screens in landscape, so the two layouts never
            // rotate.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Force Portrait
        }
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //Force Landscape
        }

        // init the context
        mContext = this;

        // set the font to render the glyphs
        Typeface font = Typeface.createFromAsset(getAssets(), "CalciteWebCoreIcons.ttf");


        //--- TOOLBAR ------------------
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The custom view must be set before getCustomView is called below.
        getSupportActionBar().setCustomView(R.layout.map_action_bar_layout);

        // init the action bar
        Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
        // Zeroes the toolbar's insets and padding so the custom bar can fill the toolbar edge to
        // edge.
        parent.setContentInsetsAbsolute(0, 0);
        parent.getContentInsetEnd();
        parent.setPadding(0,0, 0, 0);

        // set the custom view
        View cview = getSupportActionBar().getCustomView();


        // set the site name
        TextView title = (TextView) cview.findViewById(R.id.mapActionBarTitle);
        title.setText(selectedNav.label);

        // home icon
        homeicon = (TextView) cview.findViewById(R.id.homeicon);
        // Disabled until the first draw completes, so that the home extent has been set before a
        // click.
        homeicon.setEnabled(false);
        homeicon.setText(Html.fromHtml("\ue62f"));
        homeicon.setTypeface(font);
        homeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // reset the map to its 'home' zoom level
                if (kInitialViewpoint != null) {
                    Double mv = mMapView.getMapScale();
                    // Returns to the current home extent with a padding of 10. That extent is the
                    // first drawn area, or the extent set by the latest site zoom.
                    mMapView.setViewpointGeometryAsync(kInitialViewpoint, 10);
                }

            }
        });


        // gps icon
        gpsicon = (TextView) cview.findViewById(R.id.gpsicon);
        // Disabled until the first draw completes; the click handler reads mMap's spatial
        // reference.
        gpsicon.setEnabled(false);
        gpsicon.setText(Html.fromHtml("\ue630"));
        gpsicon.setTypeface(font);

        gpsicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // center on location

                // no automatic centering as the GPS-supplied position is updated
                mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);

                // start the location display if it is not running
                if (!mLocationDisplay.isStarted()) {
                    // Starting is asynchronous; the position read just below may not be from this
                    // start yet.
                    mLocationDisplay.startAsync();
                }

                // get current location
                Point p1 = mLocationDisplay.getLocation() == null ? null : mLocationDisplay.getLocation().getPosition();
                // The location or its position may be missing, for example while the display is
                // still starting; in that case gpsPoint keeps its previous value.
                if (p1 != null) {
                    double x1 = p1.getX();
                    double y1 = p1.getY();
                    // x and y are copied as they are and tagged with the map's spatial reference.
                    // setZoomEnvelope uses this point when it lies inside the forest extent.
                    Point p2 = new Point(
                            x1,
                            y1,
                            mMap.getSpatialReference());

                    gpsPoint = p2;
                }

            }
        });


        // agency page button - launch AgencyActivity
        imageButtonAgencyPage = (ImageButton) cview.findViewById(R.id.mapActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(FSMapActivity.this, AgencyActivity.class);
                startActivity(newIntent);
            }
        });


        // set the ArcGIS SDK license
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");

        // get the map info at the nav node
        // if its not there then at the forest
        // if not there at the site ( default values exist )

        // nav map info or forest map info or site map info
        mWebmapinfo = selectedNav.webMapId;

        // save the FS map info
        FSMapInfo info = selectedNav.map;
        // Map info is taken in order: the nav's own info, then the forest's info, then the nav's
        // "id|layer|field" string. The first with a non-empty web map id wins.
        if (info != null && !info.webmapid.isEmpty()) {

            // found it and its not empty
            mRecFieldName = info.recfieldname;
            mRecLayerName = info.reclayer;
            mWebmapid     = info.webmapid;
        } else {

            // else get the forest map info
            info = GlobalVariables.forest.map;
            if (info != null && !info.webmapid.isEmpty()) {

                // its not empty
                mWebmapid = info.webmapid;
                if (!mWebmapid.isEmpty()) {
                    // set the layer info
                    // else we will use the defaults
                    mRecLayerName = info.reclayer;
                    mRecFieldName = info.recfieldname;
                }
            } else if (!mWebmapinfo.isEmpty()) {

                // web map is not defined for the nav or the forest
                // see above field name and layer name defaults
                if (mWebmapinfo.contains("|")) {
                    // String.split takes a regex, so the pipe must be escaped, and trailing empty
                    // parts are dropped: "abc|trails|NAME" gives three parts, "abc||NAME" gives
                    // the id, the default layer and NAME, and "abc||" collapses to just "abc",
                    // which falls to the defaults below.
                    String[] sa = mWebmapinfo.split("\\|");

                    // get the web map id
                    mWebmapid = sa[0];

                    // use the defaults at this level
                    if (sa.length > 2) {

                        // if the layer name is valid
                        if (sa[1].isEmpty()) {
                            mRecLayerName = "recreation opportunities";
                        } else {
                            mRecLayerName = sa[1];
                        }

                        // if the field namee is valid
                        if (sa[2].isEmpty()) {
                            mRecFieldName = "RECAREANAME";
                        } else {
                            mRecFieldName = sa[2];
                        }
                    } else {
                        // else use the defaults for rec area name
                        mRecLayerName = "recreation opportunities";
                        mRecFieldName = "RECAREANAME";
                    }
                } else {

                    // if there is no mwebinfo parts ( no alt fields supplied in |)
                    // then the id is set and we use our defaults
                    mWebmapid = mWebmapinfo;
                    // Only the layer name is reset here; the field name keeps its current value,
                    // which is RECAREANAME unless set earlier.
                    mRecLayerName = "recreation opportunities";
                }
            }
        }

        // map scale
        mMapScale = (TextView) findViewById(R.id.mapScaleText);

        //--- LEFT MENU -------------------
        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.vector_tiled_types);
        mDrawerList     = (ListView) findViewById(R.id.basemaplist);
        // Basemap picks call mMap.setBasemap, so the list stays disabled until the map has drawn.
        mDrawerList.setEnabled(false);
        mDrawerLayout   = (DrawerLayout) findViewById(R.id.drawer_layout);
        mActivityTitle  = getTitle().toString();

        addDrawerItems();
        setupDrawer();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The starting title is entry 2, which selectBasemap pairs with the topographic
            // basemap, so the array needs at least three entries.
            getSupportActionBar().setTitle(mNavigationDrawerItemTitles[2]);
        }

        // inflate MapView from layout
        mMapView = (MapView) findViewById(R.id.mapView);

        // disable map ui until its loaded
        mMapView.setEnabled(false);

        // create a portal to arcgis.com
        mPortal = new Portal("http://www.arcgis.com/");

        // create a portal item, and specify the item identifier of a web map saved to
        // the portal
        mPortalItem = new PortalItem(mPortal, mWebmapid);

        // load the portal item
        mPortalItem.loadAsync();
        mPortalItem.addDoneLoadingListener(new Runnable() {
            @Override public void run() {

                // make sure portal item loaded
                if (mPortalItem.getLoadStatus() == LoadStatus.LOADED) {

                    // create a map with the portal item
                    mMap = new ArcGISMap(mPortalItem);

                    // display the map by setting it to the map view
                    mMapView.setMap(mMap);

                    // listen for map loaded
                    mMap.addDoneLoadingListener(new Runnable() {
                        @Override
                        public void run() {
                            // The draw listener is added only after the map has loaded, so its
                            // first COMPLETED event belongs to this map.
                            if (mMap.getLoadStatus() == LoadStatus.LOADED) {

                                // listen for the drawstatus when the map has completed drawing for
                                // the first time. Then zoom to the sitenames
                                DrawStatusChangedListener statusListener = new DrawStatusChangedListener() {

                                    // as soon as the map has drawn
                                    @Override
                                    public void drawStatusChanged(DrawStatusChangedEvent dsce) {
                                        // One-shot handler: it runs on the first completed draw of
                                        // the loaded map and removes itself below. zoomToSite must
                                        // wait until here because it searches the map's
                                        // operational layers.
                                        if (dsce.getDrawStatus() == DrawStatus.COMPLETED) {

                                            // get the initial viewpoint
                                            Polygon  polygon  = mMapView.getVisibleArea();
                                            if (null != polygon) {

                                                // save the viewpoint ( to determine if a point is in the forest )
                                                kFSViewpoint = polygon.getExtent();

                                                // this is the inital envelope
                                                // it is reset when the user presses the home button on the map toolbar
                                                kInitialViewpoint = kFSViewpoint;
                                            }

                                            // zoom to the selected site(s)
                                            zoomToSite(msitenames);

                                            // enable the drawer list ( basemap layers )
                                            mDrawerList.setEnabled(true);

                                            // enable the gps icon & navigation home button
                                            gpsicon.setEnabled(true);
                                            // Controls are enabled only now because their handlers
                                            // dereference mMap, which is null until the portal
                                            // item has loaded.
                                            homeicon.setEnabled(true);

                                            // enable the map view map
                                            mMapView.setEnabled(true);

                                            // remove listener
                                            mMapView.removeDrawStatusChangedListener(this);

                                            // hide the progress indicator
                                            mActiveIndicator.setVisibility(View.GONE);
                                        }
                                    }
                                };
                                mMapView.addDrawStatusChangedListener(statusListener);
                            }
                        }
                    });

                    // load it
                    mMap.loadAsync();
                }
            }
        });

        // add a listener to the MapView to detect when the scale has changed
        mMapView.addMapScaleChangedListener(new MapScaleChangedListener() {
            @Override
            public void mapScaleChanged(MapScaleChangedEvent mapScaleChangedEvent) {

                // get the scale value
                mMapScaleValue = mMapView.getMapScale();
            }
        });

        // add a listener to the MapView to detect when the map is done drawing
        mMapView.addDrawStatusChangedListener(new DrawStatusChangedListener() {
            @Override
            public void drawStatusChanged(DrawStatusChangedEvent dsce) {
                // Hides the progress bar on every completed draw until a scale has been recorded,
                // then stops listening.
                if (dsce.getDrawStatus() == DrawStatus.COMPLETED) {

                    // hide the progress indicator
                    mActiveIndicator.setVisibility(View.GONE);

                    // if we have a valid scale
                    if (mMapScaleValue != null) {

                        // format the scale text
                        String scaleText = "1 : " + String.valueOf(mMapScaleValue.intValue());
                        mMapScale.setText(scaleText);

                        // we can stop listening now
                        mMapView.removeDrawStatusChangedListener(this);
                    }
                }
            }
        });



        //--- 'named sites' layer -------------------
        // add a touch listener to the map view
        mMapView.setOnTouchListener(new DefaultMapViewOnTouchListener(this, mMapView) {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {

                // if we have a feature selection layer
                if (mfLayer != null) {

                    // show the progress indicator
                    mActiveIndicator.setVisibility(View.VISIBLE);

                    // convert the x,y screen coordinates to a location on the map
                    android.graphics.Point screenPoint = new android.graphics.Point(Math.round(event.getX()), Math.round(event.getY()));
                    Point point = mMapView.screenToLocation(screenPoint);

                    // get our envelope
                    double tolerance = 10;
                    double upp = mMapView.getUnitsPerDensityIndependentPixel();
                    double mapTolerance = tolerance * upp;
                    Envelope envelope = new Envelope(point.getX() - mapTolerance, point.getY() - mapTolerance,
                            point.getX() + mapTolerance, point.getY() + mapTolerance, mMap.getSpatialReference());

                    // define  query parameters
                    QueryParameters queryParams = new QueryParameters();
                    queryParams.setGeometry(envelope);

                    // set the query type and get your result as a ListenableFuture
                    final ServiceFeatureTable sft = (ServiceFeatureTable) mfLayer.getFeatureTable();
                    // LOAD_ALL is used so that attributes such as RECAREAID are present for
                    // showFeatureInfo. The cast assumes the layer is backed by a service table.
                    final ListenableFuture<FeatureQueryResult> future = sft.queryFeaturesAsync(queryParams, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL);
                    future.addDoneListener(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // call get on the future to get the result
                                FeatureQueryResult result = future.get();

                                // check there are some results
                                Iterator<Feature> resultIterator = result.iterator();

                                // if we have something
                                if (resultIterator.hasNext()) {

                                    // get first feature in the result
                                    final Feature feature = resultIterator.next();

                                    // display the site info
                                    showFeatureInfo(feature);

                                    // hide progress dialog
                                    mActiveIndicator.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                // on any error, log it
                                Log.e(getResources().getString(R.string.app_name), "Select feature failed: " + e.getMessage());
                            }
                        }
                    });
                }

                // hide the indicator
                mActiveIndicator.setVisibility(View.GONE);

                // The default handling still runs, so taps keep their normal map behaviour.
                return super.onSingleTapConfirmed(event);
            }
        });


        //---- init gps view ---
        mLocationDisplay = mMapView.getLocationDisplay();
        // Acts only on a failed start that reports an error; a start that succeeds, or a stop
        // without an error, is ignored.
        mLocationDisplay.addDataSourceStatusChangedListener(new LocationDisplay.DataSourceStatusChangedListener() {
            @Override
            public void onStatusChanged(LocationDisplay.DataSourceStatusChangedEvent dataSourceStatusChangedEvent) {
                // If LocationDisplay started OK, then continue.
                if (dataSourceStatusChangedEvent.isStarted())
                    return;

                // No error is reported, then continue.
                if (dataSourceStatusChangedEvent.getError() == null)
                    return;

                // If an error is found, check permissions to see if failure may be due to lack of permissions.
                boolean permissionCheck1 = ContextCompat.checkSelfPermission(FSMapActivity.this, reqPermissions[0]) ==
                        PackageManager.PERMISSION_GRANTED;
                boolean permissionCheck2 = ContextCompat.checkSelfPermission(FSMapActivity.this, reqPermissions[1]) ==
                        PackageManager.PERMISSION_GRANTED;

                // Both permissions are requested again if either one is missing, using requestCode
                // 2.
                if (!(permissionCheck1 && permissionCheck2)) {
                    // If permissions are not already granted, request permission from the user.
                    ActivityCompat.requestPermissions(FSMapActivity.this, reqPermissions, requestCode);
                }
            }
        });


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    //.........................................................................
    // Activity Life cycle
    //.........................................................................
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex is installed after the base context is attached, before any secondary-dex class
        // is loaded.
        MultiDex.install(this);
    }

    //.........................................................................
    private boolean isTablet() {
        // Compares only the screen size bits, so both LARGE and XLARGE count as tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    //.......................................................................
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            int locPermissionCheck = grantResults[0];
        }
    }

    //.........................................................................
    //
    //.........................................................................
    private void addDrawerItems() {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, mNavigationDrawerItemTitles);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The list position is passed straight through as the basemap index.
               selectBasemap(position);
            }
        });
    }

    //.........................................................................
    //
    //.........................................................................
    private void setupDrawer() {

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening shows the activity title; closing does not restore it. selectBasemap
                // sets the title when an item is picked.
                getSupportActionBar().setTitle(mActivityTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    //.........................................................................
    //
    //.........................................................................
    private void selectBasemap(int position) {

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);

        // close the list
        mDrawerLayout.closeDrawer(mDrawerList);

        // Positions 0 to 3 must follow the order of the vector_tiled_types entries; any other
        // position only closes the drawer.
        switch (position) {
            case 0:
                mMap.setBasemap(Basemap.createTerrainWithLabels());
                getSupportActionBar().setTitle(mNavigationDrawerItemTitles[position]);
                break;
            case 1:
                mMap.setBasemap(Basemap.createStreets());
                getSupportActionBar().setTitle(mNavigationDrawerItemTitles[position]);
                break;
            case 2:
                mMap.setBasemap(Basemap.createTopographic());
                getSupportActionBar().setTitle(mNavigationDrawerItemTitles[position]);
                break;
            case 3:
                mMap.setBasemap(Basemap.createImageryWithLabels());
                getSupportActionBar().setTitle(mNavigationDrawerItemTitles[position]);
                break;
            default:
                break;
        }
    }

    //.........................................................................
    //.........................................................................
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button press to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //.........................................................................
    //.........................................................................
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    //.........................................................................
    //.........................................................................
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    //.........................................................................
    //.........................................................................
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.pause();
    }

    //.........................................................................
    //.........................................................................
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.resume();
    }

    //.........................................................................
    //.........................................................................
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationDisplay.stop();
        mMapView.dispose();
    }

    //.........................................................................
    //.........................................................................
    public void setWebMapId(String webmapid) {
        // The portal item is built in onCreate, so changing the id later does not reload the map.
        mWebmapid = webmapid;
    }

    //.........................................................................
    //.........................................................................
    public String getWebMapId() {
        return mWebmapid;
    }

    //.........................................................................
    //
    //.........................................................................
    // zoom to site -- pass the site names to select
    public void zoomToSite(final String[] sitenames)
    {

        // -- THIS FINDS THE LAYER WE NEED ---------------------------------
        Iterator<Layer> iter = mMapView.getMap().getOperationalLayers().iterator();
        // Takes the first operational layer whose name contains the configured layer name,
        // ignoring case. The match must be a FeatureLayer. If none matches, mfLayer keeps any
        // layer found before.
        while (iter.hasNext()) {
            Layer layer = iter.next();
            if (layer.getName().toLowerCase().contains(mRecLayerName.toLowerCase())) {
                mfLayer = (FeatureLayer) layer;
                break;
            }
        }
        // -- ALL DONE getting the handle of the proper layer ------------

        // -- this is the query for the selected site(s)
        if (sitenames == null || sitenames.length == 0 || mfLayer == null) {
            // if there is no sites or no layer
            return;
        }

        // clear the set
        mfLayer.clearSelection();

        // setup the query parameters for the site name
        // Make search case insensitive by converting both strings to upper case
        QueryParameters query = new QueryParameters();

        // set the where clause for all the names of names length
        String where = "";
        // Builds the quoted IN list. Each single quote is doubled for SQL, and commas go between
        // entries only. For example, {"Bear Lake", "O'Neil"} gives 'Bear Lake','O''Neil'.
        int c = 0;
        for (String  siteName : sitenames){
            String value = siteName.replace("'","''");
            if (c < sitenames.length - 1) {
                where += "'" + value + "'" + ",";
            }
            if (c == sitenames.length - 1) {
                where += "'" + value + "'";
            }
            c++;
        }

        // make case insensitive
        query.setWhereClause("upper(" + mRecFieldName.toUpperCase() +  ") IN "+ "(" + where.toUpperCase() + ")");

        // automatically set these
        query.setReturnGeometry(true);
        query.setOutSpatialReference(mMap.getSpatialReference());

        // select the feature
        if (null != mfLayer) {
            // Selection adds to the just-cleared set; the result is selected again below before
            // the styling is applied.
            final ListenableFuture<FeatureQueryResult> future = mfLayer.selectFeaturesAsync(query, FeatureLayer.SelectionMode.ADD);
            future.addDoneListener(new Runnable() {
                @Override
                public void run() {

                    try {

                        // get the result from our mfLayer selection
                        FeatureQueryResult results = future.get();

                        // and select it
                        mfLayer.selectFeatures(results);

                        // set the properties
                        mfLayer.setSelectionColor(0xFF7A003C);
                        mfLayer.setSelectionWidth(2.0);             // 2 pixels
                        mfLayer.setLabelsEnabled(true);             // show the labels

                        // modify the viewport to show selected site(s)
                        setZoomEnvelope(results);

                    } catch (Exception e) {

                        // on any error, log it
                        Log.e(getResources().getString(R.string.app_name), "Feature search failed for: " + ". Error=" + e
                                .getMessage());
                    }
                }
            });
        }
    }

    //.........................................................................
    //
    //.........................................................................
    // for zooming to sites
    private void setZoomEnvelope(FeatureQueryResult result)
    {
        if (result == null) {
            return;
        }

        // get the union of the selection if more than 1 set

        // AND multiple sites
        if (msitenames != null && msitenames.length > 1) {

            Geometry geom = null;

            // first check the GPS current point
            if ((gpsPoint != null) && checkPointInForest(gpsPoint)) {
                geom = gpsPoint;
            }

            final Iterator<Feature> resultIterator = result.iterator();
            while (resultIterator.hasNext()) {

                Feature feature = resultIterator.next();
                Geometry g = feature.getGeometry();
                if (geom != null) {
                    // get our geom
                    geom = GeometryEngine.union(geom, g);
                } else {
                    // save it
                    geom = g;
                }
            }

            if (geom != null) {

                // apply a 15km buffer around our site geom
                double mBufferDistance = 15000; // meters... 15km

                // calculate the geom of our buffer
                Geometry mBufferGeometry = GeometryEngine.buffer(geom, mBufferDistance);

                // and zoom to it
                Polygon vp = (Polygon) mBufferGeometry;
                mMapView.setViewpointGeometryAsync(vp, 10);

                // set our current envelope
                kInitialViewpoint = vp.getExtent();
            }
        } else if (msitenames != null && msitenames.length == 1) {

            final Iterator<Feature> resultIterator = result.iterator();
            if (resultIterator.hasNext()) {

                Feature feature = resultIterator.next();

                // A single site is assumed to be a point feature. The home extent becomes a 9 km
                // square centred on it (x and y each ±4500), and the view centres at scale 4500 *
                // 10 = 1:45,000.
                Point p = (Point) feature.getGeometry();
                double ptx = p.getX();
                double pty = p.getY();

                // make our location envelope e 9km wide
                double offset = 4500; // + /- 4.5km or 9km wide

                // calculate our search envelope
                final Envelope pointEnvelope = new Envelope(ptx - offset, pty - offset, ptx + offset, pty + offset, p
                        .getSpatialReference());

                // and set our center on the result map
                // set the viewpoint's geometry to be the point and scale
                mMapView.setViewpointCenterAsync(p, offset * 10);

                // set our current envelope
                kInitialViewpoint = pointEnvelope;
            }


        }

    }


    //.........................................................................
    //
    //.........................................................................
    public void showFeatureInfo(Feature featureinfo)
    {
        if (featureinfo == null) {
            return;
        }

        // The cast assumes the feature's geometry is a point.
        Envelope geom = featureinfo.getGeometry().getExtent();
        Point featureLocation = (Point)featureinfo.getGeometry();

        // defaults
        double mapscale = 45000.0;
        // Two thresholds apply. The first recenter caps the scale at 1:50,000. Routing to the site
        // view happens only when the scale read below is 1:45,000 or closer in; otherwise the map
        // only zooms to 1:45,000, and a further tap is needed to open the site.
        double mapscaleSmall = 50000.0;

        //if the mapview scale > mapscale of our feature location
        //then set the scale to the feature scale so we zoom into it
        if (mMapView.getMapScale() > mapscaleSmall) {
            mMapView.setViewpointCenterAsync(featureLocation, mapscaleSmall);
        } else {
            mMapView.setViewpointCenterAsync(featureLocation);
        }

        // get the CODE from the FEATURE
        // rec service has the code we need
        Map attributes = featureinfo.getAttributes();
        // RECAREAID may come back with a decimal part, as in "1234.0"; everything from the first
        // dot is dropped, giving "1234" as the site code.
        Object o = attributes.get("RECAREAID");
        if (o != null) {
            String scode = o.toString();
            if (scode.contains(".")) {
                //Strip everything after and including the '.' included in the ID
                String[] saCode = scode.split("\\.");
                scode = saCode[0];
            }

            if (scode != null)
            {
                Document doc_site = Recreation.getSite(scode);
                if (doc_site != null) {

                    // get the NAME attribute
                    Object oname = doc_site.getProperty("NAME");
                    Object ocode = doc_site.getProperty("SITE");
                    // Both NAME and SITE are required and are read as Strings.
                    if (oname != null && ocode != null) {

                        String sname = (String) oname;
                        String siteCode = (String) ocode;

                        // create a Nav object
                        Nav nav = new Nav();

                        nav.docType = "nav";
                        nav.navid   = "";           // this Nav did it exist in the docs
                        nav.navType = "";           // site, 'poi/amenity... this defines the nav type from here
                        nav.label   = sname;        // site ( organization ) name == label
                        nav.site    = siteCode;     // site ( organization ) code
                        nav.parentid= "";           // parent nav if
                        nav.parent  = "";           // parent label if

                        nav.order   = 0;            // order in the list at parent ( site )
                        nav.view    = "sites";      // this defines the view that we hand off our action to

                        nav.icon    = "";           // icon to show in consumer view
                        nav.iconhex = "";           // hex code for the glyph
                        nav.uri     = "";           // optional image URI
                        // The cid is the site code with a leading colon.
                        nav.cid     = ":" + siteCode; // cid
                        nav.cidType = "";           // cid type

                        // The unparsed map info string is handed on, so the next view can apply
                        // the same nav, forest and string order.
                        nav.webMapId = mWebmapinfo; // pass the web map into

                        //if the mapview scale > mapscale of our feature location
                        //then set the scale to the feature scale so we zoom into it
                        if (mMapView.getMapScale() > mapscale) {
                            mMapView.setViewpointCenterAsync(featureLocation, mapscale);

                        } else {
                            mMapView.setViewpointCenterAsync(featureLocation);

                            // route to the next view using our new Nav Object
                            Router router = Router.getInstance();
                            router.displayNextView(mContext, nav);
                        }

                    }
                }
            }
        }

    }


    //.........................................................................
    //
    //.........................................................................
    // helper function
    protected boolean checkPointInForest(Point p)
    {
        // False until the first draw has saved the forest extent, and false for a null point.
        boolean found = false;

        Envelope env = kFSViewpoint;
        if (env != null && p != null) {

            found = GeometryEngine.contains(env, p);

        }

        return found;

    }


}


// end FSMapActivity.java
//..............................................................................
