/*
 * Shows a full-screen splash image named in this activity's manifest meta-data, then starts
 * MyQtActivity and finishes itself. onCreate picks a portrait or landscape drawable key from the
 * display's pixel sizes and falls back to the generic key. It starts the main activity once the
 * first frame is drawn. With no key at all, or on any exception, it starts the main activity right
 * away. startMain always posts the launch 40 ms later through a main-looper handler.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class MySplashScreenActivity extends Activity
{
    /**
     * Set in onCreate; the draw listener and the fallback paths call startMain through it.
     */
    public static MySplashScreenActivity m_instance;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_instance = this;

        try {
            ActivityInfo info =
                getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);
            // A display taller than it is wide picks the portrait key, and a square one counts as
            // landscape. Example: 1080 x 2340 px selects the portrait drawable.
            String splashDrawable = (outMetrics.heightPixels > outMetrics.widthPixels) ?
                                    "android.app.splash_screen_drawable_portrait" :
                                    "android.app.splash_screen_drawable_landscape";
            // Fall back to the generic splash drawable.
            if (!info.metaData.containsKey(splashDrawable)) {
                splashDrawable = "android.app.splash_screen_drawable";
            }
            if (info.metaData.containsKey(splashDrawable)) {
                int splashResourceId = info.metaData.getInt(splashDrawable);
                ImageView imageView = new ImageView(this);
                imageView.setImageDrawable(getResources().getDrawable(splashResourceId, getTheme()));
                // FIT_XY stretches the image over the whole view without keeping its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.MATCH_PARENT));
                setContentView(imageView);
                Log.d("Pyramid Solitaire: Android", "m_splashScreen created and set!");

                // Start the main activity once the splash screen is drawn.
                MySplashScreenActivity.m_instance.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                    @Override
                    public void onDraw() {
                        Log.d("Pyramid Solitaire: Android", "onDraw");
                        MySplashScreenActivity.m_instance.startMain();
                        // Only the first frame starts the main activity. A listener can't be
                        // removed inside onDraw, so it is removed right after this frame.
                        handler.post(() -> MySplashScreenActivity.m_instance.getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnDrawListener(this));
                    }
                });
            } else {
                // No splash drawable is named: start the main activity without a splash.
                m_instance.startMain();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Pyramid Solitaire: Android", "m_splashScreen NOT created and set!");
            m_instance.startMain();
        }
    }

     public void startMain()
     {
         // Start the main activity after 40ms through the main-looper handler.
         handler.postDelayed(new Runnable() {
             @Override public void run()
             {
                 Intent intent = new Intent(MySplashScreenActivity.this, MyQtActivity.class);
                 // NO_ANIMATION skips the transition. The splash then finishes, so back navigation
                 // does not return to it.
                 int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                   | Intent.FLAG_ACTIVITY_NO_ANIMATION;
                 intent.setFlags(intentFlags);
                 MySplashScreenActivity.this.startActivity(intent);
                 MySplashScreenActivity.this.finish();
             }
         }, 40);
     }
}
