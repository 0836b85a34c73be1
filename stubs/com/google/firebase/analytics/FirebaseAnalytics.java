package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small working replacement for Firebase Analytics: one instance keeps, in memory, the events and
 * user properties it would upload, only while collection is enabled; reset clears them.
 */
public final class FirebaseAnalytics
{
    /** Parameter names, with Firebase's documented values. */
    public static final class Param
    {
        public static final String SCORE = "score";
        public static final String LEVEL = "level";
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
    }

    /** Event names, with Firebase's documented values. */
    public static final class Event
    {
        public static final String POST_SCORE = "post_score";
        public static final String LEVEL_UP = "level_up";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    }

    private static FirebaseAnalytics instance;

    /** The kept events in order, each with a copy of its parameters. */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
        if (collectionEnabled) {
            // Keeps any event name as given, without the name checks Firebase applies.
            events.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    public void setUserProperty(String name, String value)
    {
        if (collectionEnabled) {
            // A null value is stored as null; Firebase instead removes the property.
            userProperties.put(name, value);
        }
    }

    public void resetAnalyticsData()
    {
        events.clear();
        userProperties.clear();
    }

    public void setAnalyticsCollectionEnabled(boolean enabled)
    {
        // Only this in-memory instance remembers it; Firebase persists the setting across app
        // launches.
        collectionEnabled = enabled;
    }
}
