/*
 * Robolectric tests of MyAnalytics. They read back the events and user properties logged to
 * FirebaseAnalytics, and QtSide records the calls that reach the Qt side. setUp builds the
 * activity and drops MyAnalytics's static instances. It also resets the shared analytics object
 * and turns its collection off, so each test starts uninitialised with nothing kept. The tests
 * cover reports dropped before initAnalytics, event names and bundle keys, reset and disabling,
 * and remote config values sent to Qt.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.qtside.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MyAnalyticsTest
{
    private FirebaseAnalytics analytics;

    @Before
    public void setUp()
    {
        Robolectric.buildActivity(MyQtActivity.class).setup();
        // These statics outlive each test in the same process, so they are cleared here.
        MyAnalytics.m_instance = null;
        MyAnalytics.mFirebaseAnalytics = null;
        analytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
        analytics.resetAnalyticsData();
        // With collection off, only what initAnalytics turns on gets logged.
        analytics.setAnalyticsCollectionEnabled(false);
        QtSide.clear();
    }

    /**
     * Five calls give five events: postScoreLevel logs two (post_score and level_up), and
     * setUserData logs a user property rather than an event.
     */
    private void reportOneOfEach()
    {
        MyAnalytics.postScore(10);
        MyAnalytics.postScoreLevel(20, 3);
        MyAnalytics.spendCurrency("hint", 5, "coins");
        MyAnalytics.postEvent("game_won");
        MyAnalytics.setUserData("deck", "classic");
    }

    @Test
    public void reportsReachAnalyticsOnlyAfterInit()
    {
        reportOneOfEach();
        MyAnalytics.fetchRemoteConfig();
        // Runs queued main-looper tasks, so a remote config callback would already have reached
        // QtSide if one had been made.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics.events.isEmpty());
        assertTrue(QtSide.calls.isEmpty());

        MyAnalytics.initAnalytics();
        reportOneOfEach();

        List<String> names = Arrays.asList("post_score", "post_score", "level_up", "spend_virtual_currency", "game_won");
        assertEquals(names.size(), analytics.events.size());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), analytics.events.get(i).first);
        }
        assertEquals(10, analytics.events.get(0).second.getLong("score"));
        Bundle scoreLevel = analytics.events.get(1).second;
        assertEquals(20, scoreLevel.getLong("score"));
        assertEquals(3, scoreLevel.getLong("level"));
        // level_up carries only the level, not the score.
        assertEquals(Collections.singleton("level"), analytics.events.get(2).second.keySet());
        Bundle spend = analytics.events.get(3).second;
        assertEquals("hint", spend.getString("item_name"));
        assertEquals(5, spend.getLong("value"));
        assertEquals("coins", spend.getString("virtual_currency_name"));
        // A plain named event carries an empty bundle.
        assertTrue(analytics.events.get(4).second.isEmpty());
        assertEquals("classic", analytics.userProperties.get("deck"));
    }

    @Test
    public void resetClearsAndDisablingStopsKeeping()
    {
        MyAnalytics.initAnalytics();
        reportOneOfEach();
        MyAnalytics.resetAnalyticsData();
        assertTrue(analytics.events.isEmpty());
        assertTrue(analytics.userProperties.isEmpty());

        MyAnalytics.setAnalyticsCollectionEnabled(false);
        reportOneOfEach();
        assertTrue(analytics.events.isEmpty());
    }

    @Test
    public void disableDataCollectionWorksBeforeInit()
    {
        // The test enables collection and logs an event itself, to show that disableDataCollection
        // also clears what was kept before MyAnalytics existed.
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.logEvent("before_consent", new Bundle());
        MyAnalytics.disableDataCollection();
        assertTrue(analytics.events.isEmpty());

        MyAnalytics.initAnalytics();
        MyAnalytics.disableDataCollection();
        reportOneOfEach();
        assertTrue(analytics.events.isEmpty());
        assertTrue(analytics.userProperties.isEmpty());
    }

    private void fetch(String publishedValues)
    {
        // With no property, the fetch finds no published values file.
        if (publishedValues == null) {
            System.clearProperty(FirebaseRemoteConfig.PUBLISHED_VALUES_PROPERTY);
        } else {
            System.setProperty(FirebaseRemoteConfig.PUBLISHED_VALUES_PROPERTY, publishedValues);
        }
        // Past the minimum fetch interval that fetchRemoteConfig sets.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        MyAnalytics.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchRemoteConfigSendsThePublishedValues() throws Exception
    {
        MyAnalytics.initAnalytics();
        File published = File.createTempFile("remoteconfig", ".properties");
        try (FileWriter out = new FileWriter(published)) {
            out.write("b=x\na=1\n");
        }
        fetch(published.getPath());
        // Keys arrive sorted and every key and value ends with ";;;": the file "b=x\na=1" gives
        // "a;;;1;;;b;;;x;;;".
        assertEquals(Collections.singletonList("setFetchRemoteConfigReady(a;;;1;;;b;;;x;;;)"), QtSide.calls);

        // A failed fetch reaches the Qt side with nothing.
        QtSide.clear();
        // The property still names the deleted file, so this fetch fails.
        published.delete();
        fetch(published.getPath());
        assertTrue(QtSide.calls.isEmpty());

        fetch(null);
        // Without the property the fetch succeeds with no values, so Qt gets an empty string.
        assertEquals(Collections.singletonList("setFetchRemoteConfigReady()"), QtSide.calls);
        // Cleared so later tests do not read the file property.
        System.clearProperty(FirebaseRemoteConfig.PUBLISHED_VALUES_PROPERTY);
    }
}
