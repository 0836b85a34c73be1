/*
 * Static bridge that lets the Qt side log Firebase Analytics events and user properties and fetch
 * Firebase Remote Config. initAnalytics must run first, after MyQtActivity.m_instance is set,
 * because the constructor obtains the analytics instance from that activity. Until then, every
 * logging method returns without doing anything. All methods share the instance and the analytics
 * object through static fields. fetchRemoteConfig fetches and activates values asynchronously and
 * hands them to native code as one delimited string through setFetchRemoteConfigReady.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

public class MyAnalytics {
    /**
     * Set once by initAnalytics; the logging methods treat null as not initialized and return
     * early.
     */
    public static MyAnalytics m_instance = null;
    /**
     * Created lazily by the first fetchRemoteConfig call, then reused, including by the completion
     * callback.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static FirebaseAnalytics mFirebaseAnalytics;

    public static void initAnalytics() {
        // Repeat calls do nothing; m_instance is assigned before enabling collection because
        // setAnalyticsCollectionEnabled returns early while it is null.
        if (null == m_instance) {
            m_instance = new MyAnalytics();
            MyAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }

    /**
     * The constructor overwrites the static mFirebaseAnalytics, so creating another MyAnalytics
     * replaces the shared analytics object.
     */
    public MyAnalytics() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
    }

    public static void postScore(long score) { //ui used to post score to backend
        if (null == m_instance) return;
        if (mFirebaseAnalytics == null) return;
        Bundle params = new Bundle();
        params.putLong(FirebaseAnalytics.Param.SCORE, score);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, params);
        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postScore (%d)", score));
    }

    /**
     * Logs two events, POST_SCORE with score and level, then LEVEL_UP with the level alone; for
     * example (1200, 3) produces both events tagged with level 3.
     */
    public static void postScoreLevel(long score, long level) { //ui used to post score and level to backend
        if (null == m_instance) return;
        if (mFirebaseAnalytics == null) return;
        Bundle params = new Bundle();
        params.putLong(FirebaseAnalytics.Param.SCORE, score);
        params.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, params);

        Bundle params2 = new Bundle();
        params2.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params2);

        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postScoreLevel (%d,%d)", score, level));
    }

    public static void spendCurrency(String name, long value, String currencyName) { //ui used when money is spent in-game
        if (null == m_instance) return;
        if (mFirebaseAnalytics == null) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putLong(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, currencyName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>spendCurrency (%s,%d,%s)", name, value, currencyName));
    }

    /**
     * Sends an event with an empty parameter bundle, using the name exactly as given.
     */
    public static void postEvent(String name) { //generic event post
        if (null == m_instance) return;
        if (mFirebaseAnalytics == null) return;
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent(name, params);
        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>postEvent (%s)", name));
    }

    public static void setUserData (String name, String value) { //Segmentation key-values
        if (null == m_instance) return;
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setUserProperty(name, value);
        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>setUserData (%s,%s)", name, value));
    }

    public static void resetAnalyticsData(){
        if (null == m_instance) return;
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.resetAnalyticsData();
        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>resetAnalyticsData ()"));
    }

    public static void setAnalyticsCollectionEnabled(boolean enabled){
        if (null == m_instance) return;
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
        Log.d(MyConstants.LOG_TAG, String.format("FIREBASE=>setAnalyticsCollectionEnabled (%b)", enabled));
    }

    public static native void setFetchRemoteConfigReady(String b);
    /**
     * Does not depend on initAnalytics: it gets the analytics instance from the activity directly,
     * clears stored data first, then turns collection off, and only logs if either step throws.
     */
    public static void disableDataCollection() {
        try {
            //clear data and disable further data collection
            FirebaseAnalytics.getInstance(MyQtActivity.m_instance).resetAnalyticsData();
            FirebaseAnalytics.getInstance(MyQtActivity.m_instance).setAnalyticsCollectionEnabled(false);
            Log.d(MyConstants.LOG_TAG, "FIREBASE=>Data Collection Disabled! Waiting for Consent from the User!");
        } catch (Exception e) {
            Log.d(MyConstants.LOG_TAG, "FIREBASE=>MyAnalytics disableDataCollection FAILED ");
        }
    }

    public static void fetchRemoteConfig() {
        Log.d(MyConstants.LOG_TAG, "FIREBASE=>MyAnalytics fetchRemoteConfig");
        if (null == m_instance) return;
        if (mFirebaseRemoteConfig == null) mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config asks the server at most once every 3600 seconds (one hour); within that
        // window fetchAndActivate works from cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The listener is tied to the activity's lifecycle, and its result is re-posted to the UI
        // thread before native code is called.
        mFirebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener(MyQtActivity.m_instance, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (task.isSuccessful()) {
                            // Builds key;;;value;;; pairs from every active value, so keys a=1 and
                            // b=x give "a;;;1;;;b;;;x;;;"; with no keys the native side receives
                            // an empty string.
                            String allConfigs="";
                            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : MyAnalytics.mFirebaseRemoteConfig.getAll().entrySet()) {
                                allConfigs += entry.getKey() + ";;;" + entry.getValue().asString() + ";;;";
                            }
                            Log.d(MyConstants.LOG_TAG, String.format("FIREBASE(RemoteConfig)=>Fetch and activate succeeded: (%s)", allConfigs));
                            MyAnalytics.setFetchRemoteConfigReady(allConfigs);
                        } else {
                            // On failure only a log line is written, and the native side gets no
                            // callback.
                            Log.d(MyConstants.LOG_TAG, "FIREBASE(RemoteConfig)=>Fetch failed" );
                        }
                    }
                });
            }
        });
    }
}
