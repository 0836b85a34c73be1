/*
 * Extends the Qt activity to serve as the Android side of the app. Static entry points reach the
 * activity through m_instance, which the constructor sets, and send results to C++ as key/value
 * pairs through the native setAppProperty_* calls. The lifecycle overrides pass pause, resume,
 * stop and destroy on to the ad, billing and game-services helper classes. A quit request from
 * aboutToQuit ends the process in the next onPause. Most work that touches views or system
 * services is posted with runOnUiThread, so those results reach C++ asynchronously. Static flags
 * keep state across calls, such as whether the banner was requested or fully-drawn was reported.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.view.WindowCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MyQtActivity extends QtActivity
{
    //-------------------------------------------------------------------------------------------------
    //-- Variables ----------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------

    public static MyQtActivity m_instance;
    /**
     * Holds the bundle from the latest onCreate; it is null on a fresh start, because Android
     * passes null when there is no saved state.
     */
    public static Bundle mySavedInstanceState;

    /**
     * Posts to the main thread's looper; onPause uses it to schedule the delayed process kill.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Last volume passed to setAdVolume; it is 0.5 until the first call.
     */
    public static float myVolume = 0.5f;
    /**
     * Set on the first requestBanner call and never cleared in this class.
     */
    public static boolean wasBannerRequested = false;

    /**
     * Decor root view whose background setMyBackgroundTheme last set; it stays null until a root
     * that is a ViewGroup has been themed.
     */
    public static ViewGroup viewGroup = null;

    // Flag that tells if we reported that we are fully drawn.
    public static boolean isFullyDrawn = false;

    // Flag to check in onPause if we need to kill the process.
    public static boolean isAboutToQuit = false;

    //-------------------------------------------------------------------------------------------------
    //-- Haptics ------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------

    static Vibrator mVibrator  = null;
    /**
     * Becomes true once prepareForVibrate finds a vibrator and is not reset in this class; vibrate
     * plays nothing while it is false.
     */
    private static boolean isPreparedForVibrate = false;

    //-------------------------------------------------------------------------------------------------
    //-- Native (implemented in C++) ----------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------

    // Pass values to the C++ side.
    public static native void setAppProperty_Bool(String theKey, boolean myValue);
    public static native void setAppProperty_Int(String theKey, int myValue);
    public static native void setAppProperty_Float(String theKey, float myValue);

    public static native void setAdBannerClicked();
    public static native void setAdRewardedCompleted();
    public static native void setShowOkDialogFor(String iTitle, String iContent, String iDialogID);

    //-------------------------------------------------------------------------------------------------
    //-- Ctor ---------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------

    public MyQtActivity()
    {
        // Set before onCreate runs, so the static methods below and other classes can reach the
        // activity through m_instance.
        m_instance = this;
    }

    //-------------------------------------------------------------------------------------------------
    //-- Activity Override --------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        // Lets content be laid out under the status and navigation bars; computeInsets reports
        // their sizes to C++.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Log.d("Pyramid Solitaire: Android", "............................ onCreate");

        // Keep the bundle for later use.
        MyQtActivity.mySavedInstanceState = savedInstanceState;
                
        // Applies the splash drawable for the current orientation as the window background;
        // onConfigurationChanged repeats this.
        setMyBackgroundTheme();
    }

    @Override public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        View view = super.onCreateView(name, context, attrs);
        if (MyConstants.DO_REQUIRE_KEEP_SCREEN_ON) {
            // Adding the keep-screen-on flag again on a later inflated view leaves it set, so
            // repeated calls do no harm.
            m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return view;
    }

    @Override protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("Pyramid Solitaire: Android", "............................ OnSaveInstanceState");
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Log.d("Pyramid Solitaire: Android", "............................ onConfigurationChanged");
        // Picks the splash background again, because the choice depends on the current
        // orientation.
        setMyBackgroundTheme();
    }

    @Override public void onDestroy()
    {
        Log.d("Pyramid Solitaire: Android",
              "............................ Destroy " + Build.VERSION.SDK_INT);
        
        // Disconnect from GPGS.
        if (MyGooglePlayGameServices.m_instance != null) {
            // Each helper is shut down only if its m_instance exists, so a helper that was never
            // created is not touched.
            MyGooglePlayGameServices.onStop();
        }
        // Dispose of the Fyber ads.
        if (MyFyber.m_instance != null) {
           MyFyber.aboutToQuit();
        }

        if (MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.billingDataSource.destroy();
        }
        // The process is then ended from the UI thread, so no static state in this class or the
        // helpers survives into a later launch.
        m_instance.runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                Log.d("Pyramid Solitaire: Android", "MyQtActivity.onDestroy() - DONE ");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        super.onDestroy();
    }

    @Override public void onPause()
    {
        Log.d("Pyramid Solitaire: Android", "............................ Pause");
        super.onPause();
        MyFyber.onPause();

        // Set by aboutToQuit. The activity finishes and its task leaves the recents list, and the
        // main-looper handler kills the process 4000 ms later if it is still running.
        if (isAboutToQuit) {
            Log.d("Pyramid Solitaire: Android", "............................ Pause(isAboutToQuit)");
            finishAndRemoveTask();
            handler.postDelayed(new Runnable() {
                @Override public void run() {android.os.Process.killProcess(android.os.Process.myPid());}
            }, 4000);
        }
    }

    @Override public void onResume()
    {
        super.onResume();

        Log.d("Pyramid Solitaire: Android", "............................ Resume");

        // Refresh the billing data on resume.
        if (MyGoogleInApp.m_instance != null) {
            // The data source is refreshed before it is resumed, and both steps run only when
            // MyGoogleInApp has an instance.
            MyGoogleInApp.refreshBillingDataSource();
            MyGoogleInApp.billingDataSource.resume();
        }

        MyFyber.onResume();
    }

    @Override public void onStop()
    {
        Log.d("Pyramid Solitaire: Android", "............................ Stop");
        super.onStop();
        MyFyber.onStop();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("Pyramid Solitaire: Android", "............................ ActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    //-------------------------------------------------------------------------------------------------
    //-- Public Functions ---------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------

    public void setMyBackgroundTheme()
    {
        // Runs on the UI thread because it changes the window's views; onCreate and
        // onConfigurationChanged call it.
        m_instance.runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                // Use the splash drawable matching the orientation as window background.
                try {
                    int mySplashResourceId;
                    ActivityInfo info = m_instance.getPackageManager()
                        .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                    // The resource id comes from this activity's manifest meta-data, and
                    // MyFyber.isPortrait picks the key. A missing key makes getInt return 0, and a
                    // missing meta-data bundle throws, which the catch below prints.
                    mySplashResourceId =
                        info.metaData.getInt(MyFyber.isPortrait() ?
                            "android.app.splash_screen_drawable_portrait" :
                            "android.app.splash_screen_drawable_landscape");
                    View splashView =
                        m_instance.getWindow().getDecorView().getRootView();
                    // Only a root that is a ViewGroup is stored in viewGroup and given the
                    // background.
                    if (splashView instanceof ViewGroup) {
                        viewGroup = (ViewGroup) splashView;
                        viewGroup.setBackgroundResource(mySplashResourceId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //-------------------------------------------------------------------------------------------------
    //-- Global Static Functions --------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------------

    public static void aboutToQuit()
    {
        // The next onPause reads this flag, then finishes the task and kills the process.
        isAboutToQuit = true;
        Log.d("Pyramid Solitaire: Android", "............................ aboutToQuit");
        MyFyber.aboutToQuit();
    }

    public static void askReview()
    {
        // requestReviewFlow runs asynchronously. Its listener moves to the UI thread and launches
        // the review flow only when a ReviewInfo was obtained. A failed request is dropped without
        // a report, and the empty listener ignores the outcome of the flow.
        ReviewManager manager = ReviewManagerFactory.create(m_instance);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(
            reviewTask -> m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (reviewTask.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = reviewTask.getResult();
                    Task<Void> flow = manager.launchReviewFlow(m_instance, reviewInfo);
                    flow.addOnCompleteListener(reviewFlowTask -> {});
                }
            }})
        );
    }

    public static void checkCapabilities()
    {
        m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Reports the platform API level under Android_SDK_INT, for example 33 on Android
                // 13.
                setAppProperty_Int("Android_SDK_INT", Build.VERSION.SDK_INT);

                // Check for haptic capabilities and setup a boolean for them.
                mVibrator = (Vibrator) m_instance.getSystemService(Context.VIBRATOR_SERVICE);
                // hasHaptic is only ever set to true here; on a device without a vibrator nothing
                // is sent, so the C++ side keeps its earlier value.
                if ( (mVibrator != null) && (mVibrator.hasVibrator()) ) {
                   setAppProperty_Bool("hasHaptic", true);
                }
            }
        });
    }

    public static void checkInternetConnection()
    {
        // The result is reported through "InternetOn", then "checkIC_Pending" is cleared.
        m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    ConnectivityManager cm = (ConnectivityManager)m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A null active network means there is no connection, and it is reported as
                    // false.
                    Network net = cm.getActiveNetwork();
                    if (net == null) {
                        setAppProperty_Bool("InternetOn", false);
                    } else {
                        NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                        // The network counts as online when it declares internet capability;
                        // actual reachability is not probed.
                        setAppProperty_Bool("InternetOn", caps.hasCapability(
                            android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET));
                    }
                } catch (Throwable e) {
                    // Any failure during the lookup is reported as online rather than offline.
                    setAppProperty_Bool("InternetOn", true);
                    Log.d("Pyramid Solitaire: Android","- Failed to checkInternetConnection ", e);
                }
                setAppProperty_Bool("checkIC_Pending", false);
            }
        });
    }

    public static void computeInsets()
    {
        // Get dimension depending on version.
        Display display;
        // Both insets stay 0 when there is no cutout or the lookup fails, so C++ always receives a
        // value for each key.
        int insetLeft = 0;
        int insetTop = 0;
        // Below API 30, only the cutout's safe insets are read, and only when the cutout has at
        // least one bounding rect. From API 30 on, the window metrics give the navigation-bar and
        // cutout insets combined. Unlike most methods here, this runs on the calling thread.
        if (Build.VERSION.SDK_INT < 30) {
            try {
                display = m_instance.getWindowManager().getDefaultDisplay();
                DisplayCutout cutout = display.getCutout();
                if (cutout != null) {
                    if (cutout.getBoundingRects().size() > 0) {
                        insetLeft = cutout.getSafeInsetLeft();
                        insetTop  = cutout.getSafeInsetTop();
                    }
                }
            } catch (Throwable e) {
                Log.d("Pyramid Solitaire: Android","- Failed to getCutout");
            }
        } else {
            display = m_instance.getDisplay();
            WindowMetrics windowMetrics = m_instance.getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            // Ignoring visibility returns the bar sizes even while the bars are hidden.
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            // Example: in portrait, a 90 px cutout at the top with the navigation bar at the
            // bottom gives insetLeft 0 and insetTop 90.
            insetLeft = insets.left;
            insetTop  = insets.top;
        }
        setAppProperty_Int("insetLeft", insetLeft);
        setAppProperty_Int("insetTop",  insetTop);
    }

    /**
     * Only logs the API level; no view is changed.
     */
    public static void hideAndroidSplashScreen()
    {
        Log.d("Pyramid Solitaire: Android",
              "............................ hideAndroidSplashScreen " + Build.VERSION.SDK_INT);
    }

    public static boolean isTablet()
    {
        // Compute screen sizes, necessary to determine if device is a
        // small cell phone or a tablet.
        double screenSize;
        try {
            DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
            // The diagonal in inches comes from the pixel sizes and the physical x and y
            // densities. Example: 1080 x 2340 px at 400 dpi gives 2.7 by 5.85 in, a diagonal of
            // about 6.44 in, so false. 1600 x 2560 px at 320 dpi gives 5 by 8 in, about 9.43 in,
            // so true.
            float screenInchesWidth  = (dm.widthPixels  / dm.xdpi);
            float screenInchesHeight = (dm.heightPixels / dm.ydpi);
            screenSize = Math.sqrt(Math.pow(screenInchesWidth,  2) +
                                   Math.pow(screenInchesHeight, 2)  );
            Log.d("Pyramid Solitaire: Android","{ screenSize:" + screenSize + " }");
        } catch (Throwable e) {
            Log.d("Pyramid Solitaire: Android","- Failed to compute screen size ", e);
            return false;      // use false as default.
        }

        // Anything with a diagonal of 6.8 inches or more counts as a tablet.
        return (screenSize >= 6.8) ? true : false;
    }

    public static void openSettingsForTTS()
    {
        m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
            try {
                Intent intent = new Intent();
                // Opens the system text-to-speech settings through an action string. If no screen
                // handles it, startActivity throws, and the catch only logs it.
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_instance.startActivity(intent);
            } catch (Throwable e) {
                Log.d("Pyramid Solitaire: Android","- Failed to openSettingsForTTS");
            }
            }
        });
    }
    
    /**
     * Looks up the vibrator on every call; the flag becomes true once a vibrator is found.
     */
    public static void prepareForVibrate()
    {
        mVibrator = (Vibrator) m_instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator.hasVibrator()) {
            isPreparedForVibrate = true;
        }
    }

    public static void reportFullyDrawnFunc()
    {
        m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The static flag limits reportFullyDrawn to the first call in the process.
                // Because the check and the set both run on the UI thread, repeated calls cannot
                // report twice.
                if ( !isFullyDrawn ) {
                    Log.d("Pyramid Solitaire: Android","............................ reportFullyDrawnFunc");
                    m_instance.reportFullyDrawn();
                    isFullyDrawn = true;
                }
            }
        });
    }

    public static void requestBanner()
    {
        // Only the first call asks MyFyber for a banner; later calls only set the flag again.
        if (!wasBannerRequested) {
            MyFyber.requestFyberBanner();
        }
        wasBannerRequested = true;  // Keep track of when requested first time.
    }

    public static void requestPersonalizedAdsPermission()
    {
        MyFyber.requestPersonalizedAdsPermission();
        // The MyFyber call always happens. Consent is requested only when consent checks are
        // enabled and consent has not yet been given.
        if ((MyConstants.DO_CHECK_FOR_CONSENT) && (!MyCMP.doInitAds_ConsentGiven)) {
            MyCMP.getConsent();
        }
    }

    public static void requestRewarded()
    {
        Log.d("Pyramid Solitaire: Android", "requestRewarded -> MyQtActivity");

         // A rewarded ad is requested only while none has been received, so repeated calls before
         // one is shown send no new request.
         if (!MyFyber.wasFyberRewardedReceived) {
             MyFyber.requestFyberRewarded();
         }
    }

    public static void revokePersonalizedAdsPermission()
    {
        MyFyber.revokePersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            MyCMP.revokeConsent();
            // With consent checks enabled, clearing this flag lets a later
            // requestPersonalizedAdsPermission ask for consent again.
            MyCMP.doInitAds_ConsentGiven = false;
        }
    }

    public static void setAdVolume(float value)
    {
        // Kept in myVolume as well as passed on to MyFyber.
        myVolume = value;
        MyFyber.setFyberAdVolume(value);
    }

    public static void setScreenOrientation(int myScreenOrientationValue)
    {
        Log.d("Pyramid Solitaire: Android", "............................ setScreenOrientation");
        // The value goes straight to setRequestedOrientation, so it must be one of the
        // ActivityInfo.SCREEN_ORIENTATION_* constants; it is applied on the UI thread.
        m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                m_instance.setRequestedOrientation(myScreenOrientationValue);
            }
        });
    }

    public static void shareApp(final String title, final String subject, final String text)
    {
        m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Builds a plain-text ACTION_SEND and wraps it in a chooser with no title, so the
                // user picks the target app each time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT,    text);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                m_instance.startActivity(shareIntent);
            }
        });
    }

    public static void showBannerAd(boolean is_device_portrait,
                                    float logicalFontSize, float fontPointSize, float screenSizeInches, float gameDpi)
    {
       // Passes the layout values on unchanged; sizing is left to MyFyber.
       MyFyber.showFyberBannerAd(is_device_portrait,
                                 logicalFontSize, fontPointSize, screenSizeInches, gameDpi);
    }

    public static void showInterstitial()
    {
        // New strict check is to make sure an interstitial was received.
        if (MyFyber.wasFyberInterstitialReceived) {
            MyFyber.showFyberInterstitial();
        }
    }

    public static void showRewarded()
    {
        // New strict check is to make sure a rewarded ad was received.
        if (MyFyber.wasFyberRewardedReceived) {
            MyFyber.showFyberRewarded();
        }
    }

    public static void updateQtAdStatus(int imposed_type)
    {
        // Report to Qt which ad types are available.
        m_instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                // Nothing is reported until both the ad helper and this activity exist.
                if ((MyFyber.m_instance != null) && (MyQtActivity.m_instance != null)) {
                    // ADS_ALL reports all three availability flags. ADS_BANNER, ADS_INTERSTITIAL
                    // or ADS_REWARDED reports only its own flag, and any other value reports none.
                    // Example: ADS_REWARDED sends only adRewardedAvailable, with the current
                    // wasFyberRewardedReceived value.
                    if ((imposed_type == MyConstants.ADS_ALL) || (imposed_type == MyConstants.ADS_BANNER)) {
                        setAppProperty_Bool("adBannerAvailable",
                                            MyFyber.wasFyberBannerReceived);
                     }
                     if ((imposed_type == MyConstants.ADS_ALL) || (imposed_type == MyConstants.ADS_INTERSTITIAL)) {
                         setAppProperty_Bool("adInterstitialAvailable",
                                             MyFyber.wasFyberInterstitialReceived);
                     }
                     if ((imposed_type == MyConstants.ADS_ALL) || (imposed_type == MyConstants.ADS_REWARDED)) {
                         setAppProperty_Bool("adRewardedAvailable",
                                             MyFyber.wasFyberRewardedReceived);
                     }
                 }
            }
        });
    }


    public static void vibrate(String mode, int myIntensity)
    {
        // The vibrator is looked up again on every call before anything plays.
        prepareForVibrate();

        if (isPreparedForVibrate) {
           try {
               // Modes are matched exactly. An unknown mode plays nothing, and a null mode throws
               // inside the try and is only logged.
               if (mode.compareTo("basic") == 0) {
                   // Basic mode scales duration and amplitude together: level 1 is 40 ms at
                   // amplitude 6, level 2 is 70 ms at 8, and level 3 is 150 ms at 10. Any other
                   // level plays nothing. The repeat index -1 plays the waveform once.
                   if (myIntensity == 1) {
                       mVibrator.vibrate(VibrationEffect.createWaveform(
                           new long[]{40}, new int[]{6}, -1));
                   }
                   if (myIntensity == 2) {
                       mVibrator.vibrate(VibrationEffect.createWaveform(
                           new long[]{70}, new int[]{8}, -1));
                   }
                   if (myIntensity == 3) {
                       mVibrator.vibrate(VibrationEffect.createWaveform(
                           new long[]{150}, new int[]{10}, -1));
                   }
               }

               if (mode.compareTo("select") == 0) {
                   // A single 50 ms pulse at the device default amplitude, which -1 selects.
                   mVibrator.vibrate(VibrationEffect.createOneShot(50, -1));
               }

               if (mode.compareTo("success") == 0) {
                   // Timings and amplitudes pair by index: 50 ms at 10, 100 ms of silence, then
                   // 150 ms at 6.
                   mVibrator.vibrate(VibrationEffect.createWaveform(
                       new long[]{50, 100, 150}, new int[]{10, 0, 6}, -1));
               }

               if (mode.compareTo("error") == 0) {
                   // The reverse of success: 150 ms at 6, a 100 ms pause, then 50 ms at 10.
                   mVibrator.vibrate(VibrationEffect.createWaveform(
                       new long[]{150, 100, 50}, new int[]{6, 0, 10}, -1));
               }

               if (mode.compareTo("warning") == 0) {
                   // Three equal 100 ms steps: strong, silent, then weaker.
                   mVibrator.vibrate(VibrationEffect.createWaveform(
                       new long[]{100, 100, 100}, new int[]{10, 0, 6}, -1));
               }
           } catch (Exception e) {
               Log.d("Pyramid Solitaire: Android", "............................ vibrate FAILED ");
           }
        }
    }
}
