/*
 * Application subclass that hands out Google Analytics trackers, creating each one on its first
 * request and caching it by TrackerName.
 */
package elnoria.android.chronometer;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ApplicationController extends Application {

    private static final String TAG = "ApplicationController";

    private static final String PROPERTY_ID = "UA-XXXXXXXX-Y";

    public static int GENERAL_TRACKER = 0;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized, so two threads asking for the same name at once create only one tracker. Each
     * name still gets its own Tracker instance, and all of them are built from R.xml.app_tracker.
     */
    synchronized Tracker getTracker(TrackerName trackerName) {
        if (!mTrackers.containsKey(trackerName)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);

            // Every tracker name is backed by the app tracker configuration
            Tracker t = analytics.newTracker(R.xml.app_tracker);
            mTrackers.put(trackerName, t);

        }
        return mTrackers.get(trackerName);
    }
}
