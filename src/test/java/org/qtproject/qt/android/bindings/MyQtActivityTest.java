/*
 * Drives MyQtActivity's static entry points under Robolectric. Each test checks what the entry
 * point hands to the Qt side, which QtSide records as properties and as call strings, or what it
 * does to the activity, its window, the vibrator and started intents. setUp resets every static
 * that the activity and its helpers hold, then builds a fully started activity, then clears QtSide
 * so that only the call under test is recorded. Several tests also swap system services or device
 * qualifiers to produce a specific device state.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.IWindowManager;
import android.view.InsetsState;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.google.android.play.core.review.ReviewManager;
import com.renvivia.pyramidsolitairemobile.R;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.qtside.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyQtActivityTest
{
    private ActivityController<MyQtActivity> controller;
    private MyQtActivity activity;

    @Before
    public void setUp()
    {
        // These statics outlive any single activity, so they are reset before building one.
        // Otherwise a true isFullyDrawn or isAboutToQuit left from another test could change this
        // test's outcome.
        MyQtActivity.isFullyDrawn = false;
        MyQtActivity.isAboutToQuit = false;
        MyQtActivity.viewGroup = null;
        MyConstants.DO_REQUIRE_KEEP_SCREEN_ON = false;
        MyFyber.m_instance = null;
        MyGoogleInApp.m_instance = null;
        MyGooglePlayGameServices.m_instance = null;
        // ReviewManager.cardsShown is a static list, so cards shown by earlier tests are removed
        // before this one runs.
        ReviewManager.cardsShown.clear();
        controller = Robolectric.buildActivity(MyQtActivity.class).setup();
        activity = controller.get();
        // Cleared after setup, so calls made while the activity was being created are not counted
        // by the assertions.
        QtSide.clear();
    }

    private Vibrator vibrator()
    {
        return activity.getSystemService(Vibrator.class);
    }

    @Test
    public void checkCapabilitiesSendsSdkAndHaptic()
    {
        shadowOf(vibrator()).setHasVibrator(true);
        // With a vibrator present, checkCapabilities reports both SDK_INT and hasHaptic set to
        // true.
        MyQtActivity.checkCapabilities();
        assertEquals(Build.VERSION.SDK_INT, QtSide.properties.get("Android_SDK_INT"));
        assertEquals(true, QtSide.properties.get("hasHaptic"));
    }

    @Test
    public void checkCapabilitiesWithoutVibratorSendsNoHaptic()
    {
        shadowOf(vibrator()).setHasVibrator(false);
        MyQtActivity.checkCapabilities();
        // Without a vibrator, hasHaptic is not sent at all, rather than being sent as false.
        assertFalse(QtSide.properties.containsKey("hasHaptic"));
    }

    @Test
    public void checkInternetConnectionFollowsActiveNetworkCapabilities()
    {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The new capabilities start empty, so the active network lacks INTERNET and the result is
        // InternetOn false. checkIC_Pending false is sent in both outcomes, and always after
        // InternetOn.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        MyQtActivity.checkInternetConnection();
        assertEquals(Arrays.asList("setAppProperty_Bool(InternetOn, false)",
                                   "setAppProperty_Bool(checkIC_Pending, false)"), QtSide.calls);

        // Adding INTERNET to the same capabilities object flips the result to true without
        // registering it again.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        QtSide.clear();
        MyQtActivity.checkInternetConnection();
        assertEquals(Arrays.asList("setAppProperty_Bool(InternetOn, true)",
                                   "setAppProperty_Bool(checkIC_Pending, false)"), QtSide.calls);
    }

    @Test
    public void checkInternetConnectionWithoutActiveNetworkIsOffline()
    {
        // With no active network, InternetOn is still reported as false and checkIC_Pending is
        // still cleared, so nothing is skipped.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MyQtActivity.checkInternetConnection();
        assertEquals(Arrays.asList("setAppProperty_Bool(InternetOn, false)",
                                   "setAppProperty_Bool(checkIC_Pending, false)"), QtSide.calls);
    }

    @Test
    public void computeInsetsSendsNavigationBarAndCutoutInsets()
    {
        Robolectric.buildActivity(MyQtActivity.class).setup();
        // The window server stands in for a device with a 48 px navigation bar on the left and an
        // 80 px cutout at the top.
        IWindowManager server = WindowManagerGlobal.getWindowManagerService();
        // The proxy forwards every window-manager call to the real server except getWindowInsets,
        // where it fills in the InsetsState passed as the third argument and reports success.
        IWindowManager device = (IWindowManager) Proxy.newProxyInstance(
            IWindowManager.class.getClassLoader(), new Class<?>[]{IWindowManager.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("getWindowInsets")) {
                    return method.invoke(server, args);
                }
                InsetsState state = (InsetsState) args[2];
                // The 10000 px sides span the whole screen edge, so only the 48 px width and the
                // 80 px height become insets.
                state.getOrCreateSource(1, WindowInsets.Type.navigationBars()).setFrame(0, 0, 48, 10000);
                state.getOrCreateSource(2, WindowInsets.Type.displayCutout()).setFrame(0, 0, 10000, 80);
                return true;
            });
        // Replacing the static service field makes the activity's inset query reach the proxy. The
        // finally block restores the real server even if computeInsets throws, so later tests see
        // a normal device.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", device);
        try {
            MyQtActivity.computeInsets();
        } finally {
            ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", server);
        }
        // Only the nonzero left and top insets are sent, in that order; the right and bottom
        // insets produce no calls.
        assertEquals(Arrays.asList("setAppProperty_Int(insetLeft, 48)",
                                   "setAppProperty_Int(insetTop, 80)"), QtSide.calls);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void isTabletIsFalseOnPhone()
    {
        // 411 by 891 dp is about 2.57 by 5.57 in, a diagonal near 6.13 in, which is short of the
        // 6.80 in tablet case below.
        assertFalse(MyQtActivity.isTablet());
    }

    @Test
    @Config(qualifiers = "w640dp-h880dp-mdpi")
    public void isTabletIsTrueFromDiagonalOf6Point8Inches()
    {
        // 640 x 880 px at 160 dpi is 4 x 5.5 in, a diagonal of 6.80 in.
        assertTrue(MyQtActivity.isTablet());
    }

    @Test
    public void vibrateGivesEachModesWaveform()
    {
        // Each row gives a mode, an intensity and the effect that vibrate must play. Basic's
        // duration and amplitude grow with intensity 1 to 3, the other modes are called with 0,
        // success and error are mirror images, and the gaps between pulses have amplitude 0.
        Object[][] cases = {
            {"basic", 1, VibrationEffect.createWaveform(new long[]{40}, new int[]{6}, -1)},
            {"basic", 2, VibrationEffect.createWaveform(new long[]{70}, new int[]{8}, -1)},
            {"basic", 3, VibrationEffect.createWaveform(new long[]{150}, new int[]{10}, -1)},
            {"select", 0, VibrationEffect.createOneShot(50, -1)},
            {"success", 0, VibrationEffect.createWaveform(new long[]{50, 100, 150}, new int[]{10, 0, 6}, -1)},
            {"error", 0, VibrationEffect.createWaveform(new long[]{150, 100, 50}, new int[]{6, 0, 10}, -1)},
            {"warning", 0, VibrationEffect.createWaveform(new long[]{100, 100, 100}, new int[]{10, 0, 6}, -1)},
        };
        shadowOf(vibrator()).setHasVibrator(true);
        for (Object[] c : cases) {
            MyQtActivity.vibrate((String) c[0], (Integer) c[1]);
            // Comparing segments rather than effects checks every duration and amplitude, and the
            // assertion message names the failing mode and intensity.
            assertEquals(c[0] + " " + c[1], ((VibrationEffect.Composed) c[2]).getSegments(), segments());
            // A repeat index of -1 means no repeat, so every pattern plays exactly once.
            assertEquals(-1, shadowOf(vibrator()).getRepeat());
        }
    }

    @Test
    public void vibrateUnknownModeOrIntensityGivesNone()
    {
        shadowOf(vibrator()).setHasVibrator(true);
        // An unknown mode, and intensity 4, just past basic's range of 1 to 3, must both play
        // nothing.
        MyQtActivity.vibrate("buzz", 1);
        MyQtActivity.vibrate("basic", 4);
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertTrue(segments().isEmpty());
    }

    private static List<?> segments()
    {
        // The shadow keeps the segments of the last played effect in this static field, which the
        // tests read through reflection.
        return ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
    }

    @Test
    public void setScreenOrientationSetsRequestedOrientation()
    {
        MyQtActivity.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void shareAppStartsChooserAroundTextIntent()
    {
        // shareApp must wrap a plain-text SEND intent carrying the subject and text inside a
        // chooser; the chooser's title argument is not checked.
        MyQtActivity.shareApp("Share", "Subject", "Play this");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openSettingsForTTSStartsSettingsOrOnlyLogs()
    {
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities makes startActivity throw when no activity resolves the intent, so
        // openSettingsForTTS can only log its failure and start nothing.
        shadowOf(app).checkActivities(true);
        MyQtActivity.openSettingsForTTS();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("- Failed to openSettingsForTTS")));

        // Registering a settings activity with a filter for the TTS_SETTINGS action and the
        // DEFAULT category lets the same intent resolve, and it is then started with exactly
        // FLAG_ACTIVITY_NEW_TASK.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter("com.android.settings.TTS_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        MyQtActivity.openSettingsForTTS();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", started.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void askReviewShowsCardOverActivity()
    {
        MyQtActivity.askReview();
        // Idling runs whatever askReview queued before the list is read, and the card must be
        // shown over the current activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(activity), ReviewManager.cardsShown);
    }

    @Test
    public void reportFullyDrawnFuncReportsOnce()
    {
        // The second call reports nothing new.
        MyQtActivity.reportFullyDrawnFunc();
        MyQtActivity.reportFullyDrawnFunc();
        assertTrue(shadowOf(activity).getReportFullyDrawn());

        // isFullyDrawn stays set after the first report, so an activity created later is never
        // reported: the flag holds for the process, not for each activity.
        MyQtActivity later = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        MyQtActivity.reportFullyDrawnFunc();
        assertFalse(shadowOf(later).getReportFullyDrawn());
    }

    @Test
    public void aboutToQuitFinishesOnNextPause()
    {
        // aboutToQuit alone must not finish the activity; the finish happens only when the
        // activity next pauses.
        MyQtActivity.aboutToQuit();
        assertFalse(activity.isFinishing());
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onCreateLaysWindowBehindBarsWithSplashBackground()
    {
        // onCreate must stop the window fitting system windows so content draws behind the bars,
        // and must store the decor view in the static viewGroup.
        assertFalse(activity.getWindow().decorFitsSystemWindows());
        assertSame(activity.getWindow().getDecorView(), MyQtActivity.viewGroup);
        assertSplashBackground();

        // The background is cleared, then the device rotates. The same instance must survive the
        // configuration change, which shows the activity handles it itself, and the splash
        // background must be set again.
        MyQtActivity.viewGroup.setBackground(null);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertSplashBackground();
    }

    private void assertSplashBackground()
    {
        Drawable background = activity.getWindow().getDecorView().getBackground();
        assertEquals(R.drawable.splash, shadowOf(background).getCreatedFromResId());
    }

    @Test
    public void onCreateViewKeepsScreenOnWhenRequired()
    {
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyConstants.DO_REQUIRE_KEEP_SCREEN_ON = true;
        // The flag is applied while views are inflated, so inflating any layout after setting
        // DO_REQUIRE_KEEP_SCREEN_ON adds FLAG_KEEP_SCREEN_ON to a window that started without it.
        activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void lifecycleRunsThroughWithoutServices()
    {
        // The whole teardown must run with the Fyber, in-app and game-services instances still
        // null, as setUp left them.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
