/*
 * Checks MySplashScreenActivity's hand-over. The activity shows the splash image named in its
 * meta-data over the full screen, waits for its first drawn frame, and 40 ms later starts
 * MyQtActivity as a new, cleared, unanimated task and finishes. setUp clears the static instance
 * so each built activity starts fresh, and assertStartedMain checks both the started intent and
 * the finish. A second test removes the meta-data and expects the hand-over to happen anyway.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.renvivia.pyramidsolitairemobile.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySplashScreenActivityTest
{
    @Before
    public void setUp()
    {
        MySplashScreenActivity.m_instance = null;
    }

    private static void assertStartedMain(MySplashScreenActivity splash)
    {
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyQtActivity.class.getName(), main.getComponent().getClassName());
        // The three flags must be exactly these, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                     | Intent.FLAG_ACTIVITY_NO_ANIMATION, main.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showsSplashThenStartsMainAfterFirstFrame()
    {
        MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        ImageView image = (ImageView) content.getChildAt(0);
        // The image must be the only child of content, stretched with FIT_XY to fill its parent,
        // and decoded from the splash drawable.
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());

        // A whole second with no drawn frame starts nothing, because the countdown only begins at
        // a draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(splash.isFinishing());
        ViewTreeObserver observer = splash.getWindow().getDecorView().getRootView().getViewTreeObserver();
        observer.dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        observer.dispatchOnDraw();
        // The first draw is at 0 ms and the second at 16 ms. After 23 more ms, 39 ms have passed
        // since the first draw and nothing has started. The 40th ms starts MyQtActivity, so the
        // delay counts from the first frame, not the latest one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(23));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertStartedMain(splash);
        // Later frames start nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void withoutSplashMetaDataStartsMainAnyway() throws Exception
    {
        // No meta-data at all, and meta-data without any splash key.
        for (Bundle metaData : new Bundle[] {null, new Bundle()}) {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            ActivityInfo info = pm.getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), MySplashScreenActivity.class), 0);
            // The activity's meta-data is replaced in the package manager before building, so
            // onCreate reads the case under test.
            info.metaData = metaData;
            shadowOf(pm).addOrUpdateActivity(info);

            MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
            // With no splash to show, no view is added. Without the test dispatching any draw,
            // MyQtActivity still starts after 40 ms.
            assertEquals(0, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            assertStartedMain(splash);
        }
    }
}
