/*
 * Collects the app's constants in nested holder classes: URL pieces for web services, plus map,
 * gallery, weather, photo-set and store links. The dB holder is the only one with logic. Each of
 * its two methods opens a property file from the app's assets through FSApplication's context on
 * every call. Each falls back to a default when the file, key or value is missing or unreadable.
 * Nothing is cached, and the application context must exist before either method runs.
 */
package gov.weltevel.fs.nf.library;

import android.content.res.AssetManager;
import android.util.Log;

import gov.weltevel.fs.nf.library.helper.FSApplication;

import java.io.InputStream;
import java.util.Properties;

public class Config {

    private static final String TAG = "Config: ";


    public class USDAService {
        public static final String Home = "https://www.weltevel.gov/wps/portal/usda/usdahome";
    }

    public class USFSService {
        public static final String AgencyLeadership = "https://www.fs.fed.us/about-agency/newsroom/leadership-biographies";
    }

    public class USFSLegalService {
        public static final String PrivacyPolicy = "https://www.weltevel.gov/wps/portal/usda/usdahome?navtype=FT&navid=PRIVACY_POLICY";
        public static final String InformationQuality = "https://www.ocio.weltevel.gov/policy-directives-records-forms/information-quality-activities";
        public static final String AccessibilityStatement = "https://www.weltevel.gov/wps/portal/usda/usdahome?navtype=FT&navid=ACCESSIBILITY_STATEM";
        public static final String NonDiscriminationStatement = "https://www.weltevel.gov/wps/portal/usda/usdahome?navtype=FT&navid=NON_DISCRIMINATION";
    }

    public static class dB {
        public static final String Name = "db";
        /**
         * DB Build Number
         */
        public static final String Build() {
            // Returns the dBBuild value from config.properties as text, or "1" when the asset
            // can't be opened or read or the key is absent. Failures are printed, not thrown, so
            // callers get a string rather than an exception.
            final String dBBUILDNUMKEY = "dBBuild";

            String buildNum = "1";
            try {
                Properties properties = new Properties();
                AssetManager assetManager = FSApplication.getContext().getAssets();
                InputStream inputStream = assetManager.open("config.properties");
                // The finally block closes the stream even when load throws, and the outer catch
                // then leaves the default in place.
                try {
                    properties.load(inputStream);
                } finally {
                    inputStream.close();
                }

                String dbBuild = properties.getProperty(dBBUILDNUMKEY);
                if (dbBuild != null) {
                    buildNum = dbBuild;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(Config.TAG, "db build =" + buildNum);
            return buildNum;
        }

        /**
         * Forest DB Build Number
         */
        public static final Integer forestBuild(String forestCode) {

            // Looks up forestCode as a key in db.properties and parses its value as an integer,
            // with 0 meaning no build is known. For example, a value of "12" returns 12, while a
            // missing key or a value like "12a" leaves 0.
            Integer forestBuild = 0;
            try {
                Properties properties = new Properties();
                AssetManager assetManager = FSApplication.getContext().getAssets();
                InputStream inputStream = assetManager.open("db.properties");
                try {
                    properties.load(inputStream);
                } finally {
                    inputStream.close();
                }

                String buildNum = properties.getProperty(forestCode);
                if (buildNum != null) {
                    // Parsing has its own catch, so a bad number keeps the default 0 without
                    // reaching the outer handler.
                    try {
                        forestBuild = Integer.valueOf(buildNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(Config.TAG, "forest db build =" + forestBuild);
            return forestBuild;
        }
        /**
         * Refresh DB interval.
         */
        public static final int recDataRefreshInterval = 4 * 60 * 60;
    }

    public class MapService {
        /**
         * The Opportunity Layer Name.
         */
        public final static String RecFeatureLayerName = "recreation opportunities";
        /**
         * The Map Client ID.
         */
        public static final String ClientID = "YOUR_ARCGIS_CLIENT_ID";
        public static final String licenseKey = "YOUR_ARCGIS_LICENSE_KEY";
        /**
         * The gis end point.
         */
        public static final String EndPoint = "http://www.arcgis.com/";

        public static final String SegueGridView = "SegueGridView";
        public static final String SegueListView = "SegueListView";
    }


    public class GalleryService {
        /**
         * Folder, Path and DefaultExt are pieces of an asset location. Path is the form Android
         * uses after a file scheme to reach the app's bundled assets.
         */
        public static final String Folder = "gallery";
        public static final String Path = "///android_asset/";
        public static final String DefaultExt = ".jpg";
    }

    public class RecService {
        public static final String Scheme = "https";
        public static final String Host = "www.fs.weltevel.gov";
        public static final String AltHost = "fs.weltevel.gov";
        public static final String Path = "Internet/extract/control/json/";
    }

    public class ContentService {
        public static final String Scheme = "https";
        public static final String Host = "www.fs.weltevel.gov";
        public static final String AltHost = "fs.weltevel.gov";
        public static final String Path = "Internet/fscontent/";

        //PARSE RESPONSE TYPE HINT
        public static final String ContentType = "fscontent";
        /**
         * Default file extension for this holder's content. The news, document and image holders
         * put .html, .pdf and .jpg in the same slot.
         */
        public static final String DefaultExt = ".html";
    }

    public class ContentNewsService {
        public static final String Scheme = "https";
        public static final String Host = "www.fs.weltevel.gov";
        public static final String AltHost = "fs.weltevel.gov";
        public static final String Path = "Internet/fsnews/";
        //PARSE RESPONSE TYPE HINT
        public static final String ContentType = "fsnews";
        public static final String DefaultExt = ".html";
    }

    public class ContentDocumentService {
        public static final String Scheme = "https";
        public static final String Host = "www.fs.weltevel.gov";
        public static final String AltHost = "fs.weltevel.gov";
        public static final String Path = "Internet/FSE_DOCUMENTS/";
        //PARSE RESPONSE TYPE HINT
        public static final String ContentType = "FSE_DOCUMENTS";
        public static final String DefaultExt = ".pdf";
    }

    public class ContentInternetService {
        /**
         * Unlike the other holders, this is one complete base URL rather than separate scheme,
         * host and path.
         */
        public static final String home = "https://www.fs.weltevel.gov";
    }


    public class ContentImageService {
        public static final String Scheme = "https";
        public static final String Host = "www.fs.weltevel.gov";
        public static final String AltHost = "fs.weltevel.gov";
        public static final String Path = "Internet/FSE_MEDIA/";
        //PARSE RESPONSE TYPE HINT
        public static final String ContentType = "FSE_MEDIA";
        public static final String DefaultExt = ".jpg";
    }

    public class WeatherService {
        /**
         * Pieces of the forecast request URL; this holder has no AltHost.
         */
        public static final String Scheme = "https";
        public static final String Host = "forecast.weather.gov";
        public static final String Path = "MapClick.php";
    }

    public class FlickrsetService {

        /**
         * Each parameter fragment starts with "&", so it is appended, followed by its value, after
         * FLICKR_BASE_URL plus a method name such as FLICKR_PHOTOSETS_GET_PHOTOS. FLICKR_FORMAT
         * asks for plain JSON with no callback wrapper.
         */
        public static final String FLICKR_USER_ID = "&user_id=";

        public static final String FLICKR_API_KEY = "&api_key=";

        public static final String FLICKR_PHOTOSET_ID = "&photoset_id=";

        public static final String FLICKR_FORMAT = "&format=json&nojsoncallback=1";

        public static final String FLICKR_PHOTOSETS_GET_PHOTOS = "flickr.photosets.getPhotos";

        public static final String FLICKR_BASE_URL = "https://api.flickr.com/services/rest/?method=";

    }

    public class GooglePlay{
        /**
         * Both prefixes expect an application package name appended. PlayStore uses the market
         * scheme handled by the store app, and PlayURI is the web form.
         */
        public final static String PlayStore = "market://details?id=";
        public final static String PlayURI = "https://play.google.com/store/apps/details?id=";
    }

}
