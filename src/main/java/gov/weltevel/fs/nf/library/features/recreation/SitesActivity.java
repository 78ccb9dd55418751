/*
 * Shows one recreation site. Its name goes in the custom action bar, and a WebView shows its
 * description followed by numbered "At A Glance" and "General Information" sections. Below that
 * come a list of child sites from Recreation.getChildActSites and buttons for map, share and
 * favorite. onCreate does all the work in order: it reads the serialized Nav from the intent,
 * splits its cid into activity and site ids, loads the site document, builds the HTML and wires
 * every listener. Tapping a row rewrites the same Nav in place with the chosen site and hands it
 * to Router, so the next screen gets an "activity:site" cid in the format parsed here. Favorite
 * state is read once from a per-forest SQLite database, and after that two buttons are swapped to
 * track it.
 */
package gov.weltevel.fs.nf.library.features.recreation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.Document;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.favorites.database.FavoritesSQLiteDB;
import gov.weltevel.fs.nf.library.features.favorites.model.Favorite;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.share.ShareSocial;
import gov.weltevel.fs.nf.library.helper.FSWebClient;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SitesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Ids parsed from the Nav's cid; "none" marks that no activity was given. onItemClick reads
	 * these again to build the next cid.
	 */
	private String selectedActivityId = "", selectedActivityName="", selectedSiteName = "";
	private List<Document> mData;
	private Context mContext;
    private String selectedSiteId = "";
	private SitesAdapter adapter;
	private ListView listView;
	private LinearLayout bottomNavHome;
	private LinearLayout bottomNavFavorites;
	private Button siteMapButton;
	private ImageButton imageButtonUSDAPage;
	private ImageButton imageButtonAgencyPage;
	private WebView mWebView;
	private Timer timer;
	private String iconhex = "&#xf1bb";
	private Nav selectedNav;
	/**
	 * Never reassigned, so the list-header check always sees "sites" and onItemClick always reads
	 * the SITE property.
	 */
	private String mNextView = "sites";
	/**
	 * Property used for row labels, both by SitesAdapter, whose SITENAME branch it selects, and by
	 * onItemClick for the next Nav's label.
	 */
	private String mName = "SITENAME";
	private String mSelectedURL = "";
	private String mSelectedDESC = "";

	private SQLiteDatabase db;
	private Cursor cursor;
	private static final String SELECT_SQL = "SELECT * FROM FSFavorites";

	private Button siteShareButton;
	private Button siteFavoriteButton;
	private Button siteUnfavoriteButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sites);

		// Lock orientation: portrait on phones, landscape on tablets
		if (!isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		//  ****** SET CUSTOM ACTIONBAR ******
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
		// The custom view sits inside the Toolbar. Zeroing its content insets and padding lets the
		// custom layout fill the whole bar.
		Toolbar parent = (Toolbar)getSupportActionBar().getCustomView().getParent();
		parent.setContentInsetsAbsolute(0,0);
		int actionBarEndOffset = parent.getContentInsetEnd();
		parent.setPadding(0, 0, 0, 0);
		View actionBar = getSupportActionBar().getCustomView();

		imageButtonUSDAPage = (ImageButton)actionBar.findViewById(R.id.customActionBarUSDAPage);
		imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Nav navLink = new Nav();
				navLink.docType = "nav";
				navLink.navType = "";
				navLink.view = "browser";

				navLink.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
				// Router decides how a Nav with view "browser" is shown; this one carries a fixed
				// external page.
				Router.getInstance().displayNextView(SitesActivity.this, navLink);
			}
		});

		imageButtonAgencyPage = (ImageButton)actionBar.findViewById(R.id.customActionBarAgencyPage);
		imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SitesActivity.this, AgencyActivity.class);
				startActivity(intent);
			}
		});


		// Home button
		bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
		bottomNavHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SitesActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		// ======== ICON Button Favorites ========
		bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
		bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SitesActivity.this, FavoritesActivity.class);
				startActivity(intent);
			}
		});

		File databasePath = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
		// Only the file named FSFavoritesSQLiteDB is checked, once, when the screen is created.
		if( ! databasePath.exists()) {
			bottomNavFavorites.setEnabled(false);
		}
		else {
			bottomNavFavorites.setEnabled(true);
		}

		// The selected Nav is passed serialized in the intent
		this.mContext = this;
		selectedNav = (Nav) getIntent().getSerializableExtra("selectedNav");

		String[] idArr = null;
		Document site = null;
		if (selectedNav.cid != null && ! selectedNav.cid.isEmpty()) {
			// Example: "12:34" gives activity 12 and site 34, while "34" gives activity "none" and
			// site 34. Parts after the second are ignored.
			idArr = selectedNav.cid.split(":");
			if (idArr.length == 1) {
				// single id is not an activity but a site
				selectedActivityId = "none";
				selectedSiteId = selectedNav.cid;
			} else if (idArr.length > 1) {
				// when id has 2, suppose to have actid:siteid
				selectedActivityId = idArr[0];
				selectedSiteId = idArr[1];
			}
		} else {
			// cid is null or empty, so pass site instead
			selectedActivityId = "none";
			selectedSiteId = selectedNav.site;
		}

		// site may be null. The blocks below then leave the URL, description, name and HTML empty.
		site = Recreation.getSite(selectedSiteId);
		// Site URL, description and name
		if (site != null) {
			Object objURL = site.getProperty("RECAREAURL");
			if (objURL != null) {
				mSelectedURL = (String) objURL;
			}
			Object objDescription = site.getProperty("RECAREADESCRIPTION");
			if (objDescription != null) {
				mSelectedDESC = (String) objDescription;
			}
			Object objSiteName = site.getProperty("NAME");
			if (objSiteName != null) {
				selectedSiteName = (String) objSiteName;
			}
			// The label is replaced by the site name only when it already holds text. A null or
			// empty label stays as it is, and that value later becomes the favorite's label.
			if (selectedNav.label != null && ! selectedNav.label.isEmpty()) {
				selectedNav.label = selectedSiteName;
			}
		}

		// Loaded whether or not the site was found. An empty result hides the list further down.
		mData = Recreation.getChildActSites(selectedSiteId, selectedActivityId);
		String htmlString = "";

		// The description HTML is built only for a site that was found and whose id is not "none",
		// compared case-insensitively.
		if (site != null && ! selectedSiteId.toLowerCase().equals("none")) {

            String atAGlance = "";
            if (site.getProperty("ATAGLANCE") != null) {
                // Keys are numeric strings. Copying them into a TreeMap keyed by Integer orders
                // the sections numerically, so "10" sorts after "2". A key that is not a number
                // throws NumberFormatException.
                Map atagms = (Map) site.getProperty("ATAGLANCE");
                Map<Integer, Object> somap = new TreeMap<Integer, Object>();
                for (Object o : atagms.entrySet()) {
                    Map.Entry mentry = (Map.Entry) o;
                    somap.put(Integer.valueOf((String) mentry.getKey()), mentry.getValue());
                }
                atAGlance = "<p><h2>At A Glance</h2></p>";
                for (Object o : somap.entrySet()) {
                    Map.Entry atag = (Map.Entry) o;
                    // A value is either a map of entries, each a map with "label" and "value", or
                    // a list whose second element holds label and value. In the list case the
                    // first element is read and discarded.
                    if (atag.getValue() instanceof Map) {
                        Map atag2 = (Map) atag.getValue();
                        for (Object o2 : atag2.entrySet()) {
                            Map.Entry atag3 = (Map.Entry) o2;
                            Map atag4 = (Map) atag3.getValue();
                            String atglbl = (String) atag4.get("label");
                            String atgval = (String) atag4.get("value");
                            // Each entry adds one paragraph such as <p><b>Parking:</b>   Free</p>.
                            // A missing label or value prints as "null".
                            atAGlance += "<p><b>" + atglbl + ":</b>   " + atgval + "</p>";
                        }
                    } else {
                        List atags = (ArrayList) atag.getValue();
                        atags.get(0);
                        Map atag2 = (Map) atags.get(1);
                        String atglbl = (String) atag2.get("label");
                        String atgval = (String) atag2.get("value");
                        atAGlance += "<p><b>" + atglbl + ":</b>   " + atgval + "</p>";
                    }
                }
            }

            String geninfo = "";
            // Built the same way as At A Glance, with the same two value shapes and the same
            // numeric key order.
            if (site.getProperty("GENERALINFO") != null) {
                Map ms = (Map) site.getProperty("GENERALINFO");
                Map<Integer, Object> tms = new TreeMap<Integer, Object>();
                for (Object o : ms.entrySet()) {
                    Map.Entry mentry = (Map.Entry) o;
                    tms.put(Integer.valueOf((String) mentry.getKey()), mentry.getValue());
                }
                geninfo = "<p><h2>General Information</h2></p>";
                for (Object o : tms.entrySet()) {
                    Map.Entry ginfo = (Map.Entry) o;
                    if (ginfo.getValue() instanceof Map) {
                        Map ginfo2 = (Map) ginfo.getValue();
                        for (Object o2 : ginfo2.entrySet()) {
                            Map.Entry ginfo3 = (Map.Entry) o2;
                            Map ginfo4 = (Map) ginfo3.getValue();
                            String glbl = (String) ginfo4.get("label");
                            String gval = (String) ginfo4.get("value");
                            geninfo += "<p><b>" + glbl + ":</b>   " + gval + "</p>";
                        }
                    } else {
                        List infoitems = (ArrayList) ginfo.getValue();
                        infoitems.get(0);
                        Map ginfo2 = (Map) infoitems.get(1);
                        String gval = (String) ginfo2.get("value");
                        String glbl = (String) ginfo2.get("label");
                        geninfo += "<p><b>" + glbl + ":</b>   " + gval + "</p>";
                    }
                }
            }

            // Protocol-relative image sources get an explicit https scheme.
			if (site.getProperty("RECAREADESCRIPTION") != null) {
				Object objdesc = site.getProperty("RECAREADESCRIPTION");
                // A description whose text form is "[]", as an empty list prints, counts as
                // absent. htmlString then stays empty, so the At A Glance and General Information
                // sections are not shown either.
                if (objdesc != null && ! objdesc.toString().equalsIgnoreCase("[]")) {
                    htmlString = "<html><head><META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=utf-8\"> <meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"></head><body>"
                            + objdesc.toString() + atAGlance + geninfo + "</body></html>";

                    Pattern pattern = Pattern.compile("src=\"//");
                    Matcher matcher = pattern.matcher(htmlString);
                    htmlString = matcher.replaceAll("src=\"https://");
                }
            }

			// Reads the same NAME property as above, so the title shows NAME whenever the site has
			// one.
			if (site.getProperty("NAME") != null) {
				Object objname = site.getProperty("NAME");
				if (objname != null) {
					selectedSiteName = (String) objname;
				}
			}
		}

		TextView mypageLblTitle = (TextView)actionBar.findViewById(R.id.customActionBarTitle);
		// selectedSiteName starts as "" and is only ever given non-null values, so the title is
		// always set, and is blank when no name was found.
		if (selectedSiteName != null) {
			mypageLblTitle.setText(selectedSiteName);
		}


		listView = (ListView) findViewById(R.id.site);
		boolean listhasitem = false;
		if (mData.size() > 0) {
			// List header
			if(selectedNav != null && selectedNav.parent != null && mNextView.toLowerCase().equals("sites")) {
				String sitesHeader = "";
				// Example: a parent of "Ranger District" is shown as "Ranger District Areas",
				// while one that already contains "areas" is shown unchanged. The match is
				// case-sensitive.
				if(selectedNav.parent.lastIndexOf("areas") > -1) {
					sitesHeader = selectedNav.parent;
				}
				else {
					sitesHeader = selectedNav.parent + " Areas";
				}
				View navHeaderView = View.inflate(this, R.layout.head_cell, null);
				TextView navHeader = (TextView) navHeaderView.findViewById(R.id.navHeader);
				navHeader.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				navHeader.setTextColor(getResources().getColor(android.R.color.black));

				navHeader.setText(sitesHeader);
				navHeader.setFreezesText(true);
				// Added before setAdapter. It shifts every list position by one, and onItemClick
				// subtracts that offset again.
				listView.addHeaderView(navHeaderView);
			}

			adapter = new SitesAdapter(this, mName, mData);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			// Handed to the FSWebClient constructed below, together with this activity.
			listhasitem = true;
		} else {
			listView.setVisibility(View.GONE);
			listhasitem = false;
		}

		//********************  WebView  ***************************************************
		mWebView =  (WebView) findViewById(R.id.sitedesc);
		//Constructs a WebViewClient
		mWebView.setWebViewClient(new FSWebClient(SitesActivity.this, listhasitem));
		//Sets whether the WebView should automatically load images.
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Fit the page to the screen in a single column at device width; JavaScript inside the
		// description is allowed to run.
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Get rid of the right scrollbar
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Clear Cache
		mWebView.clearCache(true);
		// Clear History
		mWebView.clearHistory();
		final String finalHtmlString = htmlString;
		// The load is posted to run 10 ms later on the main thread, after onCreate has returned.
		// The fixed base URL resolves relative links in the description, and about:blank is used
		// as the history URL.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mWebView.loadDataWithBaseURL("androidwebdata://www.fs.weltevel.gov/", finalHtmlString, "text/html", "utf-8", "about:blank");
			}
		}, 10);

		siteMapButton = (Button) findViewById(R.id.sitemapButton);
		siteMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mapNav is the same object as selectedNav, so setting view to "map" changes
				// selectedNav itself. The favorite fields were copied earlier and keep the old
				// view.
				Nav mapNav = selectedNav;
				mapNav.view = "map";
				String[] siteNames = {selectedSiteName};
				Router.getInstance().displayMap(mContext, mapNav, siteNames);
			}
		});

		siteShareButton = (Button) findViewById(R.id.siteshareButton);
		siteShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSite();
			}
		});

		// The Nav fields are copied into finals here, after the label rewrite above. The favorite
		// handlers use these copies even if selectedNav changes later.
		final String navLabel = selectedNav.label;
		Log.d("DEBUG SITE NAV LABEL", String.valueOf(navLabel));
		final String navDocType = selectedNav.docType;
		Log.d("DEBUG SITE NAV DTYPE", navDocType);
		final String navSite = selectedNav.site;
		Log.d("DEBUG SITE NAV SITE", String.valueOf(navSite));
		final String navView = selectedNav.view;
		Log.d("DEBUG SITE NAV VIEW ", navView);
		final String navCid = selectedNav.cid;
		Log.d("DEBUG SITE NAV CID", String.valueOf(navCid));

		// Favorites database of the current forest
		String favoritesDbName = "FSFavorites" + GlobalVariables.forest.site;
		// The name is FSFavorites followed by the current forest's site. onCreate is called
		// directly on the writable database before any records are read.
		final FavoritesSQLiteDB favoritesDB = new FavoritesSQLiteDB(this, favoritesDbName);
		favoritesDB.onCreate(favoritesDB.getWritableDatabase());
		ArrayList<Favorite> allFavorites = favoritesDB.getAllRecords();
		Log.d("DEBUG ALL FAVORITES", String.valueOf(allFavorites.size()));
		boolean isFavorite = false;
		for (Favorite favorite : allFavorites) {
			Log.d("DEBUG EACH FAVORITE", String.valueOf(favorite.getSite()));
			// The site counts as a favorite when any stored record's site equals navSite.
			// TextUtils.equals also treats two nulls as equal.
			if (TextUtils.equals(favorite.getSite(), navSite)) {
				isFavorite = true;
				break;
			}
		}

		siteFavoriteButton = (Button) findViewById(R.id.siteFavoriteButton);
		siteUnfavoriteButton = (Button) findViewById(R.id.siteUnfavoriteButton);
		siteFavoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the copied Nav fields, then swaps the buttons so only the unfavorite
				// button is visible.
				favoritesDB.insertFavorite(navLabel, navDocType, navSite, navView, navCid);
				Toast.makeText(getApplicationContext(), "Added Favorite " + navLabel, Toast.LENGTH_LONG).show();
				siteFavoriteButton.setVisibility(View.GONE);
				siteUnfavoriteButton.setVisibility(View.VISIBLE);
			}
		});
		siteUnfavoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes by label, the same navLabel that the favorite button inserts.
				favoritesDB.deleteFavorite(navLabel);
				Toast.makeText(getApplicationContext(), "Deleted Favorite " + navLabel, Toast.LENGTH_LONG).show();
				siteFavoriteButton.setVisibility(View.VISIBLE);
				siteUnfavoriteButton.setVisibility(View.GONE);
			}
		});
		// Initial visibility follows the lookup above; afterwards the two click handlers keep
		// exactly one of the buttons visible.
		if (!isFavorite) {
			Log.d("DEBUG", "there is no favor");
			siteFavoriteButton.setVisibility(View.VISIBLE);
			siteUnfavoriteButton.setVisibility(View.GONE);
		} else {
			Log.d("DEBUG", "there is in favor");
			siteFavoriteButton.setVisibility(View.GONE);
			siteUnfavoriteButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the favorites screen and finishes this one, so Back does not return here.
	 */
	private void showFavorites() {
		startActivity(new Intent(this, FavoritesActivity.class));
		finish();
	}

	private boolean isTablet() {
		Configuration config = getResources().getConfiguration();
		int mask = Configuration.SCREENLAYOUT_SIZE_MASK;
		// Example: size bits of LARGE or XLARGE count as a tablet, while SMALL and NORMAL do not.
		return (config.screenLayout & mask) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// Shares the site description and link.
	private void shareSite(){
		String sharePlain = "";
		// The stored description is HTML; Html.fromHtml strips the markup so the shared text is
		// plain, and an empty description gives empty text.
		sharePlain = Html.fromHtml(mSelectedDESC).toString();
		ShareSocial.openShareActivity(this, selectedSiteName, mSelectedURL, sharePlain, "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View _view, int position, long id) {
		// The header row, when there is one, comes before the rows of mData.
		if (position < listView.getHeaderViewsCount()) {
			return;
		}
		if (mData.size() > 0) {
			// Example: with a header, position 1 maps to mData[0]; without one, position 0 does.
			Document selectedDoc = mData.get(position - listView.getHeaderViewsCount());
			// This compares references. mNextView holds the literal "sites", so the SITE property
			// is the one read.
			if (mNextView == "activities") {
				Object objectActId = selectedDoc.getProperty("ID");
				selectedActivityId= (String) objectActId;
			} else {
				Object objectSiteId = selectedDoc.getProperty("SITE");
				selectedSiteId = (String) objectSiteId;
			}

			selectedNav.docType = "nav";
			selectedNav.label = (String) selectedDoc.getProperty(mName);
			selectedNav.site = selectedSiteId;
			selectedNav.view = mNextView;
			// Builds the next cid as activity:site, for example "none:34" when no activity was
			// chosen, in the same format onCreate splits.
			selectedNav.cid = selectedActivityId + ":" + selectedSiteId;

			// selectedNav was changed in place before routing, so from here on this screen's Nav
			// describes the chosen row.
			Router.getInstance().displayNextView(this, selectedNav);
		}
	}

	/**
	 * These lifecycle overrides only call the superclass and add no behavior.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
