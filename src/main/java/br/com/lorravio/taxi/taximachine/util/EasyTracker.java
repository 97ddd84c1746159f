/*
 * Wraps one Google Analytics Tracker for the whole app. getInstance builds it once from the
 * application context and the tracking id resource. sendEvent and sendView set the screen name on
 * that tracker before sending each hit. Creating the tracker also registers a preference listener
 * that switches analytics opt-out on or off whenever the trackingPreference key changes.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.lorravio.taxi.taximachine.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EasyTracker {

    private static final boolean DRY_RUN = false;
    private static final int GA_DISPATCH_PERIOD = 30;
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    private static EasyTracker instance;
    private Context context;
    private String propertyId;
    private Tracker tracker = null;
    private SharedPreferences.OnSharedPreferenceChangeListener ouvintePreferencia;

    public static EasyTracker getInstance(Activity ctx) {
        if (instance == null) {
            instance = new EasyTracker();
            // The application context is kept rather than the activity passed in, so the singleton
            // does not hold a screen alive.
            instance.context = ctx.getApplicationContext();

            instance.propertyId = ctx.getString(R.string.ga_trackingId);
            instance.getGoogleTracker();
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create one tracker and register one listener.
     */
    private synchronized Tracker getGoogleTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            analytics.getLogger().setLogLevel(0);

            analytics.setDryRun(DRY_RUN);
            // Queued hits are dispatched every 30 seconds.
            analytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

            tracker = analytics.newTracker(propertyId);
            tracker.enableExceptionReporting(true);

            SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // o SharedPreferences guarda o listener so por referencia fraca: o campo o mantem vivo
            ouvintePreferencia = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only the tracking preference is handled. A true value opts the app out, and
                    // a missing value counts as false, leaving tracking on.
                    if (key.equals(TRACKING_PREF_KEY)) {
                        GoogleAnalytics.getInstance(context).setAppOptOut(sharedPreferences.getBoolean(key, false));
                    }
                }
            };
            userPrefs.registerOnSharedPreferenceChangeListener(ouvintePreferencia);

        }

        return tracker;
    }

    public void sendEvent(String action, String event, String screenName, long valor){
        Tracker rastreador = getGoogleTracker();

        // The screen name stays set on the shared tracker, so later hits carry it until another
        // call changes it.
        rastreador.setScreenName(screenName);
        rastreador.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setLabel(event)
                .setValue(valor)
                .build());
    }

    public void sendView(String screenName) {
        Tracker rastreador = getGoogleTracker();

        rastreador.setScreenName(screenName);

        rastreador.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Forwards to GoogleAnalytics so it can report activity starts. It should be paired with
     * activityStop for the same activity.
     */
    public void activityStart(Activity activity) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.reportActivityStart(activity);
    }

    public void activityStop(Activity activity) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.reportActivityStop(activity);
    }
}
