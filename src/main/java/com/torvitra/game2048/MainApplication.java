/*
 * Creates the analytics instance and a tracker configured from the global_tracker XML resource
 * once, when the application starts, and exposes the analytics instance to the rest of the app.
 */
package com.torvitra.game2048;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application
{

    private Tracker             globalTracker = null;
    private GoogleAnalytics     analytics = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        this.initTracker();
    }

    private void initTracker()
    {
        // Runs from onCreate, so it finishes before any activity can ask for getAnalytics.
        this.analytics = GoogleAnalytics.getInstance(this);
        this.globalTracker = this.analytics.newTracker(R.xml.global_tracker);
    }

    public GoogleAnalytics getAnalytics()
    {
        return this.analytics;
    }

}
