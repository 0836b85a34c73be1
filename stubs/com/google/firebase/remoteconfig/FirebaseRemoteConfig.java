package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Small working replacement for Firebase Remote Config. The values published for the app are the
 * properties file that the system property "remoteconfig.published" names; unset means nothing is
 * published, and a file that can't be read fails the fetch as the network would. A fetch within
 * the minimum fetch interval of the last one reuses what that one fetched.
 */
public final class FirebaseRemoteConfig
{
    public static final String PUBLISHED_VALUES_PROPERTY = "remoteconfig.published";

    private static FirebaseRemoteConfig instance;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private long lastFetchMillis;
    private Map<String, String> active = new TreeMap<>();

    public static synchronized FirebaseRemoteConfig getInstance()
    {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings)
    {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Completes on the main looper with whether the active values changed. */
    public Task<Boolean> fetchAndActivate()
    {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        handler.post(() -> {
            long now = SystemClock.elapsedRealtime();
            if (fetched == null || now - lastFetchMillis >= settings.minimumFetchIntervalInSeconds * 1000) {
                try {
                    fetched = readPublished();
                    lastFetchMillis = now;
                } catch (IOException e) {
                    // Fails with the IOException itself; Firebase fails with a
                    // FirebaseRemoteConfigException.
                    source.setException(e);
                    return;
                }
            }
            // True whenever the values differ; Firebase reports instead whether this call
            // activated a newly fetched config.
            boolean changed = !fetched.equals(active);
            active = new TreeMap<>(fetched);
            source.setResult(changed);
        });
        return source.getTask();
    }

    public Map<String, FirebaseRemoteConfigValue> getAll()
    {
        // Only active values; Firebase also includes in-app defaults, which this stub lacks.
        Map<String, FirebaseRemoteConfigValue> all = new TreeMap<>();
        for (Map.Entry<String, String> entry : active.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }

    private static Map<String, String> readPublished() throws IOException
    {
        Map<String, String> values = new TreeMap<>();
        // Values come from this local file, not from Firebase's servers.
        String path = System.getProperty(PUBLISHED_VALUES_PROPERTY);
        if (path != null) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(path)) {
                properties.load(in);
            }
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
        }
        return values;
    }
}
