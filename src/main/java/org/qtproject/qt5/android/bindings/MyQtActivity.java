/*
 * Wraps the Qt activity so Qt code can reach Android features through static methods that take no
 * activity argument, resolving the activity through the static m_instance set in the constructor.
 * Results go back to the Qt side through the native setAppProperty_* methods, keyed by string
 * property names. Ad calls forward to MyFyber and are gated on its received flags, while the
 * lifecycle overrides notify MyFyber, MyGoogleInApp and MyGooglePlayGameServices. Several entry
 * points post their work with runOnUiThread, and onDestroy ends the whole process.
 */
package org.qtproject.qt5.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MyQtActivity extends QtActivity
{
  /**
   * Reassigned by every constructor call, so after the activity is recreated it points at the
   * newest instance; the static methods dereference it directly and need an instance to exist
   * first.
   */
  public static MyQtActivity m_instance;
  /**
   * Acts as a latch: once true, requestBanner no longer asks MyFyber for a banner, and nothing in
   * this class resets it.
   */
  public static boolean wasBannerRequested;
  /**
   * Holds the Bundle from the latest onCreate, which is null on a fresh start with no saved state.
   */
  public static Bundle mySavedInstanceState;
  /**
   * Replaced by both prepareForVibrate and checkCapabilities; isPreparedForVibrate is only ever
   * set to true here, never cleared.
   */
  private static Vibrator mVibrator;
  private static boolean isPreparedForVibrate;

  /**
   * Implemented on the native side; each call sets the named property, for example "InternetOn" or
   * "insetLeft".
   */
  public static native void setAppProperty_Float(String property, float newValue);
  public static native void setAppProperty_Int(String property, int newValue);
  public static native void setAppProperty_Bool(String property, boolean newValue);
  public static native void setAdRewardedCompleted ();
  public static native void setAdBannerClicked();
  public static native void setShowOkDialogFor(String title, String message, String button);

  public MyQtActivity()
  {
    m_instance = this;
  }

  /**
   * Runs on the UI thread and reports "InternetOn": false when there is no active network,
   * otherwise whether that network declares NET_CAPABILITY_INTERNET, which says the network should
   * reach the internet, not that it was verified.
   */
  public static void checkInternetConnection()
  {
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          ConnectivityManager connectivityManager = (ConnectivityManager) m_instance.getSystemService(CONNECTIVITY_SERVICE);
          Network activeNetwork = connectivityManager.getActiveNetwork();
          if (activeNetwork == null) {
            setAppProperty_Bool("InternetOn", false);
          }
          else {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            setAppProperty_Bool("InternetOn", networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
          }
        }
        catch (Throwable e) {
          // Any failure in the lookup is reported as online, not offline.
          setAppProperty_Bool("InternetOn", true);
          Log.d("Pyramid Solitaire: Android", "- Failed to checkInternetConnection ", e);
        }

        // Cleared after success or failure alike, so the Qt side can tell the check finished.
        setAppProperty_Bool("checkIC_Pending", false);
      }
    });
  }

  public static void requestPersonalizedAdsPermission()
  {
    MyFyber.requestPersonalizedAdsPermission();
    // The consent form is only requested when consent checking is enabled and consent has not
    // already been given.
    if(MyConstants.DO_CHECK_FOR_CONSENT && MyCMP.doInitAds_ConsentGiven == false) {
      MyCMP.getConsent();
    }
  }

  public static void revokePersonalizedAdsPermission()
  {
    MyFyber.revokePersonalizedAdsPermission();
    if(MyConstants.DO_CHECK_FOR_CONSENT) {
      // Resetting the stored consent and the flag means a later requestPersonalizedAdsPermission
      // asks for consent again.
      MyCMP.consentInformation.reset();
      MyCMP.doInitAds_ConsentGiven = false;
    }
  }

  /**
   * theFormat picks which availability properties to refresh; ADS_ALL refreshes all three, while
   * ADS_BANNER only sets "adBannerAvailable" from MyFyber's banner flag.
   */
  public static void updateQtAdStatus(final int theFormat)
  {
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(MyFyber.m_instance == null) return;

        if(m_instance == null) return;
        if(theFormat == MyConstants.ADS_ALL || theFormat == MyConstants.ADS_BANNER) setAppProperty_Bool("adBannerAvailable", MyFyber.wasFyberBannerReceived);
        if(theFormat == MyConstants.ADS_ALL || theFormat == MyConstants.ADS_INTERSTITIAL) setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived);
        if(theFormat == MyConstants.ADS_ALL || theFormat == MyConstants.ADS_REWARDED) setAppProperty_Bool("adRewardedAvailable", MyFyber.wasFyberRewardedReceived);
      }
    });
  }

  /**
   * The runnable reads this field when it runs rather than capturing newVol, so two quick calls
   * both apply the later volume.
   */
  public static float myVolume = 0.5f;
  public static void setAdVolume(float newVol)
  {
    myVolume = newVol;
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() { MyFyber.setFyberAdVolume(myVolume); }
    });
  }

  public static void requestBanner()
  {
    if(wasBannerRequested == false) {
      MyFyber.requestFyberBanner();
    }
    wasBannerRequested = true;
  }

  public static void showInterstitial()
  {
    if(MyFyber.wasFyberInterstitialReceived == true) {
      MyFyber.showFyberInterstitial();
    }
  }

  public static void requestRewarded()
  {
    if(MyFyber.wasFyberRewardedReceived == false){
      MyFyber.requestFyberRewarded();
    }
  }

  public static void showRewarded()
  {
    if(MyFyber.wasFyberRewardedReceived == true){
      MyFyber.showFyberRewarded();
    }
  }

  public static void showBannerAd(boolean show, float xScale, float yScale, float wScale, float hScale) {
    MyFyber.showFyberBannerAd(show, xScale, yScale, wScale, hScale);
  }

  /**
   * Estimates the diagonal in inches from pixels and dpi. Example: 1080x2340 at 400 dpi gives 2.7
   * by 5.85 inches, about 6.44, so a phone; 1600x2560 at 320 dpi gives 5 by 8, about 9.43, so a
   * tablet. Failures return false.
   */
  public static boolean isTablet()
  {
    boolean isTab = false;

    try {
      DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
      float yInches = dm.heightPixels / dm.ydpi;
      float xInches = dm.widthPixels / dm.xdpi;
      double screenSize = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
      Log.d("Pyramid Solitaire: Android", "{ screenSize:" + screenSize + " }");

      if (screenSize >=  6.8)
        isTab = true;
    }
    catch (Throwable e)  {
      Log.d("Pyramid Solitaire: Android", "- Failed to compute screen size ", e);
    }

    return isTab;
  }

 /**
  * Sends the left and top insets in pixels to Qt. Below API 28 both stay 0; on API 28–29 only a
  * cutout with bounding rects counts; on API 30+ navigation bars and cutout are combined, ignoring
  * visibility so hidden bars still count.
  */
 public static void computeInsets()
 {
   WindowManager wm = m_instance.getWindowManager();

   int insetLeft = 0;
   int insetTop = 0;
   if(Build.VERSION.SDK_INT >= 28 && android.os.Build.VERSION.SDK_INT < 30) {
    try
    {
      DisplayCutout cutoutDisplay = wm.getDefaultDisplay().getCutout();
      if ((cutoutDisplay != null) && (cutoutDisplay.getBoundingRects().size() > 0)) {
       insetLeft = cutoutDisplay.getSafeInsetLeft();
       insetTop = cutoutDisplay.getSafeInsetTop();
      }
    }   catch (Throwable e) { Log.d("Pyramid Solitaire: Android", "- Failed to getCutout"); }
   }
   else if(Build.VERSION.SDK_INT >= 30) {
     int insetTypesMask = WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout();
     m_instance.getDisplay();
     Insets insets = wm.getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(insetTypesMask);
     insetLeft = insets.left;
     insetTop = insets.top;
   }

   setAppProperty_Int("insetLeft", insetLeft);
   setAppProperty_Int("insetTop", insetTop);
 }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Volume and media keys bypass Qt's key handling
    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
        event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE ||
        event.getKeyCode() == KeyEvent.KEYCODE_ZOOM_IN ||
        event.getKeyCode() == KeyEvent.KEYCODE_ZOOM_OUT ) {
      return super.super_onKeyDown(keyCode, event);
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * The value goes unchanged to setRequestedOrientation, so it must be one of the ActivityInfo
   * screen orientation constants.
   */
  public static void setScreenOrientation(final int requestedOrientation)
  {
    Log.d("Pyramid Solitaire: Android", "............................ setScreenOrientation");
    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() { m_instance.setRequestedOrientation(requestedOrientation); }
    });
  }

  @Override
  public View onCreateView (String name, Context context, AttributeSet attrs)
  {
    return super.onCreateView(name, context, attrs);
  }

  /**
   * onActivityResult is called on the UI thread, where runOnUiThread runs the action at once, so
   * game services see the result before the superclass does.
   */
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    Log.d("Pyramid Solitaire: Android", "............................ ActivityResult");

    m_instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if(MyGooglePlayGameServices.m_instance != null) {
          MyGooglePlayGameServices.onActivityResult(requestCode, resultCode, data);
        }
      }
    });
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    Log.d("Pyramid Solitaire: Android", "............................ onConfigurationChanged");

    // The 50 ms interval exceeds the 45 ms duration, so no tick fires; onFinish calls
    // hideSplashScreen(0) about 45 ms after the change.
    new CountDownTimer(45, 50) {
      @Override
      public void onTick(long l) {
      }

      @Override
      public void onFinish() { m_instance.runOnUiThread(new Runnable() { public void run() { m_instance.hideSplashScreen(0); } });
      }
    }.start();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("Pyramid Solitaire: Android", "............................ onCreate");

    mySavedInstanceState = savedInstanceState;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Log.d("Pyramid Solitaire: Android", "............................ Resume");

    // Already on the UI thread here, so this runs at once; billing is refreshed and resumed only
    // if the in-app instance exists, while MyFyber is resumed regardless.
    m_instance.runOnUiThread(new Runnable() {
      @Override public void run() {
        if (MyGoogleInApp.m_instance != null) {
          MyGoogleInApp.refreshBillingDataSource();
          MyGoogleInApp.billingDataSource.resume();
        }
        MyFyber.onResume();
      }
    });
  }

  @Override
  public void onPause() { Log.d("Pyramid Solitaire: Android", "............................ Pause");

    // MyFyber is notified after the superclass in onPause and onStop alike.
    super.onPause();
    MyFyber.onPause();
  }

  @Override
  public void onStop() { Log.d("Pyramid Solitaire: Android", "............................ Stop");

    super.onStop();
    MyFyber.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Log.d("Pyramid Solitaire: Android", "............................ OnSaveInstanceState");
  }

  @Override
  public void onDestroy() {
    Log.d("Pyramid Solitaire: Android", "............................ Destroy " + android.os.Build.VERSION.SDK_INT);

    // Game services and MyFyber are shut down before the kill below is requested.
    if(MyGooglePlayGameServices.m_instance != null) { MyGooglePlayGameServices.onStop(); }

    if(MyFyber.m_instance != null) { MyFyber.aboutToQuit(); }

    // Kill the process once the UI thread gets to this
    m_instance.runOnUiThread(new Runnable() { @Override public void run() {
            Log.d("Pyramid Solitaire: Android", "MyQtActivity.onDestroy() - DONE ");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
      });
    super.onDestroy();
  }

  /**
   * Called at the start of every vibrate; on a device without a vibrator isPreparedForVibrate
   * stays false and vibrate returns early.
   */
  public static void prepareForVibrate()
  {
    mVibrator = (Vibrator) m_instance.getSystemService(MyQtActivity.m_instance.VIBRATOR_SERVICE);
    if(mVibrator.hasVibrator())
      isPreparedForVibrate = true;
  }

  /**
   * sType chooses the pattern by exact, case-sensitive match; strength matters only for "basic"
   * and only values 1 to 3 vibrate. An unknown type does nothing, and a null type throws inside
   * the try and is only logged.
   */
  public static void vibrate(String sType, final int strength)
  {
    prepareForVibrate();
    if(isPreparedForVibrate == false) return;

    try {
      // From API 26 each pattern is a single waveform with per-step amplitudes, 0 meaning off;
      // "success" plays 50 ms at amplitude 10, 100 ms off, then 150 ms at amplitude 6, and -1
      // means no repeat.
      if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        if (sType.compareTo("basic") == 0) {
          if (strength == 1) mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{40}, new int[]{6}, -1));
          if (strength == 2) mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{70}, new int[]{8}, -1));
          if (strength == 3) mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{150}, new int[]{10}, -1));
        }
        if (sType.compareTo("select") == 0)
          mVibrator.vibrate(VibrationEffect.createOneShot(50, -1));

        if (sType.compareTo("success") == 0)
          mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{50, 100, 150}, new int[]{10, 0, 6}, -1));

        if (sType.compareTo("error") == 0)
          mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{150, 100, 50}, new int[]{6, 0, 10}, -1));

        if (sType.compareTo("warning") == 0)
          mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{100, 100, 100}, new int[]{10, 0, 6}, -1));
      }
      else {
        // Older devices get plain durations; multi-pulse patterns start their second pulse from a
        // timer whose onFinish fires once after its duration.
        if (sType.compareTo("basic") == 0) {
          if (strength == 1) mVibrator.vibrate(35);
          if (strength == 2) mVibrator.vibrate(70);
          if (strength == 3) mVibrator.vibrate(150);
        }
        if (sType.compareTo("select") == 0) mVibrator.vibrate(50);

        if (sType.compareTo("success") == 0) {
          mVibrator.vibrate(50);
          // The second 150 ms pulse starts at 70 ms, 20 ms after the first 50 ms pulse ends.
          new CountDownTimer(70, 100) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
              mVibrator.vibrate(150);
            }
          }.start();
        }

        if (sType.compareTo("error") == 0) {
          mVibrator.vibrate(150);
          // The second pulse waits for the first to end, then a 100 ms pause, as the waveform
          // above plays it; a new vibrate() cancels one still running.
          new CountDownTimer(250, 300) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
              mVibrator.vibrate(50);
            }
          }.start();
        }

        if (sType.compareTo("warning") == 0) {
          mVibrator.vibrate(100);
          // Starting the second pulse at 200 ms leaves a 100 ms gap after the first 100 ms pulse,
          // matching the waveform above.
          new CountDownTimer(200, 300) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
              mVibrator.vibrate(100);
            }
          }.start();
        }
      }
    }
    catch(Exception e) {
      Log.d("Pyramid Solitaire: Android", "............................ vibrate FAILED ");
    }
  }

  public static void checkCapabilities()
  {
    // "hasHaptic" is only ever set to true here; without a vibrator it is left as the Qt side had
    // it.
    m_instance.runOnUiThread(new Runnable() { @Override public void run() {
      //check ANDROID_SDK_INT
      setAppProperty_Int("Android_SDK_INT", android.os.Build.VERSION.SDK_INT);

      mVibrator = (Vibrator) m_instance.getSystemService(m_instance.VIBRATOR_SERVICE);
      if(mVibrator != null && mVibrator.hasVibrator() == true) {
        setAppProperty_Bool("hasHaptic", true);
      }
      }
    });
  }

  public static void askReview()
  {
    // Requests review info, then launches the review flow on the UI thread only if the request
    // succeeded; a failed request and the flow's outcome are both ignored.
    ReviewManager manager = ReviewManagerFactory.create(m_instance);
    Task<ReviewInfo> request = manager.requestReviewFlow();

    request.addOnCompleteListener(task -> { m_instance.runOnUiThread(new Runnable() { @Override public void run() {
        if (task.isSuccessful()) {
          // We got the ReviewInfo object
          ReviewInfo reviewInfo = task.getResult();
          Task<Void> flow = manager.launchReviewFlow(m_instance, reviewInfo);
          flow.addOnCompleteListener(asyncTask -> {});
        }
      }});
    });
  }

  public static void shareApp(String reason, String subject, String text)
  {
    m_instance.runOnUiThread(new Runnable() { @Override public void run() {
      Intent myIntent = new Intent();
      myIntent.setAction(Intent.ACTION_SEND);
      myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      myIntent.putExtra(Intent.EXTRA_TEXT, text);
      myIntent.setType("text/plain");
      // A null chooser title lets the system pick its default title.
      Intent wrapperIntent = Intent.createChooser(myIntent, null);
      m_instance.startActivity(wrapperIntent);
    }});
  }

  public static void openSettingsForTTS()
  {
    m_instance.runOnUiThread(new Runnable() { @Override public void run() {
      try {
          Intent tts_intent = new Intent();
          tts_intent.setAction("com.android.settings.TTS_SETTINGS");
          // A missing settings screen throws, for example ActivityNotFoundException, which the
          // catch only logs.
          tts_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          m_instance.startActivity(tts_intent);
      }
      catch (Throwable e) { Log.d("Pyramid Solitaire: Android", "- Failed to openSettingsForTTS"); }
    }});
  }

}
