package gov.weltevel.fs.nf.library.helper;

import android.app.Application;
import android.content.Context;

/**
 * Application class named in the manifest. It keeps the application context so that helpers
 * without an activity at hand (Config, Recreation, RSSItem, Weather, DataManager) can reach the
 * assets and system services.
 */
public class FSApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * The application context, set in onCreate.
     */
    public static Context getContext() {
        return sContext;
    }
}
