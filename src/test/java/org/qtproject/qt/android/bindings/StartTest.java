/*
 * Runs the whole launch from the launcher intent rather than a single method. One dispatched draw
 * plus 40 ms of looper time makes the splash start MyQtActivity, and start() builds each activity
 * from whichever intent it is given. Native graphics mode gives decoding and drawing real pixels,
 * which the test compares.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.renvivia.pyramidsolitairemobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.qtside.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the Android host and does what the launcher and the display do. It
 * starts the launcher intent's activity, draws its first frame, runs the main looper past the
 * 40 ms hand-over, follows the started intent, prints each activity reached and what the Qt side
 * received, and saves a picture of MyQtActivity's window as target/MyQtActivity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    @Test
    public void launcherHandsOverToMyQtActivityWithTheSplashAsBackground() throws Exception
    {
        // QtSide is static, so clearing it first makes the printed call count cover this launch
        // only.
        QtSide.clear();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // start() builds whichever activity the package's launch intent names.
        Activity splash = start(intent);

        // The display's part: one drawn frame on the root view.
        View root = splash.getWindow().getDecorView().getRootView();
        root.getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));

        // The intent the splash started becomes the second activity, just as the system would
        // follow it.
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        System.out.println("Splash finished: " + splash.isFinishing());
        System.out.println("The Qt side received " + QtSide.calls.size() + " calls");
        assertTrue(main instanceof MyQtActivity);
        assertTrue(splash.isFinishing());

        View decor = main.getWindow().getDecorView();
        // The splash is decoded again and compared pixel by pixel with sameAs, which shows the
        // background holds the same image, not merely a drawable from the same resource.
        Bitmap expected = ((BitmapDrawable) main.getDrawable(R.drawable.splash)).getBitmap();
        Bitmap background = ((BitmapDrawable) decor.getBackground()).getBitmap();
        assertTrue(expected.sameAs(background));

        // The picture is sized to the decor view and drawn through it, so it shows the whole
        // window, bars area included.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target", "MyQtActivity.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
        // Holds only if the splash's colour at the centre matches its top-left corner and nothing
        // drawn over the window covers the middle.
        assertEquals(expected.getPixel(0, 0), picture.getPixel(decor.getWidth() / 2, decor.getHeight() / 2));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException
    {
        // The class is loaded from the intent's component name, and asSubclass throws at once if
        // that class is not an Activity.
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Work posted while the activity was created runs before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity reached: " + type.getSimpleName());
        return activity;
    }
}
