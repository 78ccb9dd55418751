package gov.weltevel.fs.nf.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.couchbase.lite.android.AndroidContext;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.portal.PortalItem;

import gov.weltevel.fs.nf.library.features.forest.Forest;
import gov.weltevel.fs.nf.library.features.multiforests.MultiForestsActivity;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.features.recreation.Recreation;
import gov.weltevel.fs.nf.library.features.socialmedia.SocialMedia;
import gov.weltevel.fs.nf.library.features.spotlight.Spotlight;
import gov.weltevel.fs.nf.library.features.weather.Weather;
import gov.weltevel.fs.nf.library.helper.CBLite;
import gov.weltevel.fs.nf.library.helper.DataManager;

import java.util.concurrent.CountDownLatch;

/**
 * Entry screen. It opens the Couchbase database on a background thread, loads the forest, then
 * starts either MainActivity or MultiForestsActivity depending on the FSActivityClass meta-data.
 */
public class SplashScreen extends Activity {

	private String mClassName = "single";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			mClassName = ai.metaData.getString("FSActivityClass");
			if (mClassName == null) {
				mClassName = "Single";
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SplashScreen", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("SplashScreen", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		//Lock the rotation of the screen and start the asynchronous task to open/fill the Couchbase database and start the applicaiton.
		if (!isTablet()) { //If on a phone then make sure the screen orientation is locked to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (isTablet()) { //If on a tablet then lock the screen orientation to landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The activity itself is passed as the context. The task keeps it and starts the next
		// activity from it.
		new StartMainActivity().execute(SplashScreen.this);

		// Background thread that only sleeps for 20 seconds
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					sleep( 20000 );
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		splashTread.start();
	}

	/**
	 * Find out if this is a tablet or phone based on screen size.
	 * @return boolean
	 */
	private boolean isTablet(){
		// Only the masked size bits are compared. LARGE and XLARGE screens count as tablets; SMALL
		// and NORMAL count as phones.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	protected void onPause() {
	    super.onPause();
		// Finishing on pause drops the splash from the back stack, so pressing back in the next
		// activity does not return here.
		finish();
	}


	/**
	 * Execute the contents within the doInBackgroud on a separate thread and then execute onPostExecute on the main thread.
	 */
	private class StartMainActivity extends AsyncTask<Context, Void, Intent> {

		Context ctx;



		/**
		 * The main worker of this separate thread. What to execute on this thread before completing.
		 */
		@Override
		protected Intent doInBackground(Context... contexts)
		{
			ctx = contexts[0];

			AssetManager assetManager = ctx.getAssets();

			AndroidContext context = new AndroidContext(ctx);

			CBLite cbLite = new CBLite(context, assetManager);

			// The database must be open before Forest.getForest() reads from it.
			GlobalVariables.dB = cbLite.openDatabase("db");


			/* Populate the forest object (and contained objects) with data from db */
			GlobalVariables.forest = Forest.getForest();

			// When the database holds no forest, or the build number bundled in Config differs from
			// the one stored in it, the database is closed first and then replaced by the upgraded copy.
			if (GlobalVariables.forest == null || !Config.dB.Build().equals(GlobalVariables.forest.dBbuildnumber.toString())) {
				GlobalVariables.dB.close();
				GlobalVariables.dB = cbLite.upgradeDatabase("db");
				GlobalVariables.forest = Forest.getForest();
			}

			Intent intent = new Intent();

			// Any value other than "single", ignoring case, leads to the multi-forest screen.
			if( !mClassName.equalsIgnoreCase("single")) {
				if (DataManager.isInternetAvailable()) {
					// Create a Portal
					Portal portal = new Portal("http://www.arcgis.com/");

					// Instantiate a portal item from the forest's web map
					String portalItemId = GlobalVariables.forest.map.webmapid;
					final PortalItem portalItem = new PortalItem(portal, portalItemId);
					final CountDownLatch loaded = new CountDownLatch(1);

					// Load the web map item
					portalItem.loadAsync();
					// Runs when loading ends, whether it succeeded or failed. A failed load still
					// counts as public if the item's access is public.
					portalItem.addDoneLoadingListener(new Runnable() {
						@Override
						public void run() {
							// The map counts as public if it loaded or its access is public
							if (portalItem.getLoadStatus() == LoadStatus.LOADED) {
								GlobalVariables.mapPublic = true;
							} else if (portalItem.getAccess() == PortalItem.Access.PUBLIC) {
								GlobalVariables.mapPublic = true;
							} else {
								GlobalVariables.mapPublic = false;
							}
							loaded.countDown();
						}
					});

					try {
						// Waits for the listener to set mapPublic before the next screen is
						// started.
						loaded.await();
					} catch (Exception x) { }

				} else {
					// With no connection, the map is treated as not public.
					GlobalVariables.mapPublic = false;
				}

				intent.setClass(ctx, MultiForestsActivity.class);

			} else {

				// Get the forest obj
				Forest forest = GlobalVariables.forest;

				// Preload all objs
				Nav.getChildNavs("main");
				Weather.getWeathers();
				SocialMedia.getSocialMedias();
				Spotlight.getSpotlights();
				Recreation.getChildSiteActs(forest.site, "none");
				Recreation.getChildActSites(forest.site, "none");
				Recreation.refresh();

				intent.setClass(ctx, MainActivity.class);
			}

			return intent;

		}



		/**
		 * After the separate thread has been completed. Perform the following on the main thread...
		 */
		@Override
		protected void onPostExecute(Intent intent)
		{
			// Runs on the main thread. ctx is the activity stored in doInBackground.
			ctx.startActivity(intent);
			super.onPostExecute(intent);
		}



	}



}
