/*
 * Constants shared by the Android bindings: the log tag, app identity, app and ad unit ids for
 * several ad networks, ad-kind selectors and a banner refresh interval, plus two mutable runtime
 * flags. Other classes read them statically, and the class cannot be instantiated.
 */
package org.qtproject.qt.android.bindings;

public final class MyConstants {

  /**
   * Throwing blocks instantiation even through reflection.
   */
  private MyConstants() {
    throw new AssertionError();
  }

  /**
   * Every log call in MyAnalytics and MyGoogleInApp uses this tag, so filtering logcat on it shows
   * all of their output.
   */
  public static final String LOG_TAG = "Pyramid Solitaire: Android";
  public static final String PACKAGE_NAME = "com.renvivia.pyramidsolitairemobile";
  public static final String APP_NAME = "Pyramid Solitaire";
  public static final String ADMOB_ID = "YOUR_ADMOB_APP_ID";

  /**
   * Not final and defaults to false, so it must be assigned at runtime before it is read.
   */
  public static boolean DO_CHECK_FOR_CONSENT;
  /**
   * Like DO_CHECK_FOR_CONSENT, this is mutable and stays false until assigned at runtime.
   */
  public static boolean DO_REQUIRE_KEEP_SCREEN_ON;

  /**
   * Test ad unit ids, one for each ad kind, matching the production ids below.
   */
  public static final String ADMOB_AD_INTERSTITIAL_ID_TEST = "ca-app-pub-3940256099942544/1033173712";
  public static final String ADMOB_AD_BANNER_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
  public static final String ADMOB_AD_REWARDED_ID_TEST = "ca-app-pub-3940256099942544/5224354917";

  public static final String ADMOB_AD_INTERSTITIAL_ID = "";
  public static final String ADMOB_AD_BANNER_ID = "";
  public static final String ADMOB_AD_REWARDED_ID = "";


  public static final String AMAZON_ADS_APP_KEY = "YOUR_AMAZON_ADS_APP_KEY";

    /**
     * Selectors naming which ad kind an operation applies to, with 0 meaning all kinds.
     */
    public static final int ADS_ALL = 0;
    public static final int ADS_BANNER = 1;
    public static final int ADS_INTERSTITIAL = 2;
    public static final int ADS_REWARDED = 3;

public static final int BANNER_REFRESH_RATE = 120000;

public static final String APPLOVINMAX_AD_BANNER_ID = "";
public static final String APPLOVINMAX_AD_INTERSTITIAL_ID = "";
public static final String APPLOVINMAX_AD_REWARDED_ID = "";

public static final String FYBER_APP_ID = "YOUR_FYBER_APP_ID";

public static final String FYBER_AD_BANNER_ID = "YOUR_FYBER_BANNER_ID";
public static final String FYBER_AD_INTERSTITIAL_ID = "YOUR_FYBER_INTERSTITIAL_ID";
public static final String FYBER_AD_REWARDED_ID = "YOUR_FYBER_REWARDED_ID";


public static final String AMAZON_ADCOLONY_ID = "";
public static final String AMAZON_ADCOLONY_BANNER_ID = "";
public static final String AMAZON_ADCOLONY_INTERSTITIAL_ID = "";
public static final String AMAZON_ADCOLONY_REWARDED_ID = "";


}
