/*
 * Wraps the FairBid SDK for a Qt activity. It delays SDK start until consent is given, starts the
 * SDK once, and manages one interstitial, one rewarded and one banner placement. Readiness is
 * reported to the Qt side through MyQtActivity.updateQtAdStatus and app properties. All state is
 * static and shared, and almost every SDK or view step is sent to the UI thread with
 * runOnUiThread, so those steps run in the order they were posted. Each ad type goes from create*
 * (installs a listener) to load* (requests), and its listener sets the was*Received flags and
 * schedules reloads. The banner lives in a FrameLayout attached to the window's root view and is
 * scaled and translated to fit the rectangle last passed to showFyberBannerAd.
 */
package org.qtproject.qt5.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

public class MyFyber {
    /**
     * Set by setUpMetrics to true when the long screen side divided by the short side is greater
     * than 1.7777778, which is 16:9.
     */
    public static boolean isDeviceWithRoundedCorners = false;
        
    /**
     * Non-null once initAds has built the object. The constructor starts the SDK, so this check
     * keeps the SDK from starting twice.
     */
    public static MyFyber m_instance = null;
    
    /**
     * Does nothing beyond asking for consent when consent checking is on and consent has not been
     * given yet. In that case initAds must be called again after consent arrives, or the SDK never
     * starts.
     */
    public static void initAds() {
        boolean shouldInit = true;
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven) {
           // Check for consent
           MyCMP.getConsent();
           shouldInit = false;
        }
        if (shouldInit) {
          if (m_instance == null) {
              m_instance = new MyFyber();
          }
        }
    }

    
    /**
     * The last placement rectangle given to showFyberBannerAd, in view pixels. The defaults
     * describe a 320x50 box lying wholly above and to the left of the origin, so a banner shown
     * with them stays out of view.
     */
    private static float bannerWidth = 320.0f;
    private static float bannerHeight = 50.0f;

    private static float bannerX = -320.0f;
    private static float bannerY = -50.0f;

    /**
     * Becomes true on the first banner onLoad, when the container is attached to the root view.
     * Later loads only re-apply the placement.
     */
    private static boolean wasAdBannerAddedToLayout = false;
    
    /**
     * Recomputed by every setUpMetrics call, and so by every isPortrait call. The banner code
     * reads them for the height-to-width ratio and as an upper bound on width.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight = 50;
    public static DisplayMetrics outMetrics;
    public static Display display;
    /**
     * Reads the default display's metrics and derives the banner target size from the shorter
     * screen side. The 320 and 50 floors stop the size from dropping below the standard banner
     * size.
     */
    public static void setUpMetrics() {
      display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();

      outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);
 
      int minDimension = Math.min(outMetrics.widthPixels,outMetrics.heightPixels);
      
      // Example: on a 1080x2340 screen, 2340/1080 = 2.17, which is above 1.7778, so the flag
      // becomes true. A 1200x1920 screen gives 1.6, so it becomes false.
      isDeviceWithRoundedCorners = 1.0f* Math.max(outMetrics.widthPixels,outMetrics.heightPixels)/Math.min(outMetrics.widthPixels,outMetrics.heightPixels) > 1.7777778f;
      
      finalAdWidth = Math.max(320,minDimension);
      float m_reducedConstraintScale = (0.125f);
      // Example: with a short side of 1080, a phone gets 1080*5/32 = 168.75, truncated to 168. A
      // tablet gets 1080*0.125 = 135. Both values are above the 50 floor.
      finalAdHeight = Math.max(50,(int)(finalAdWidth*1.0f*(MyQtActivity.isTablet() ? m_reducedConstraintScale : 5.0f/32.0f)));
    }
    /**
     * Calling this refreshes outMetrics and the finalAd* sizes as a side effect. Code below calls
     * it just to get current metrics.
     */
    public static boolean isPortrait() {
        setUpMetrics();  
        return outMetrics.heightPixels > outMetrics.widthPixels;
    }

    /**
     * The window's root decor view, captured in createAdBanner. The banner container is added to
     * it and removed from it.
     */
    private static ViewGroup viewGroup = null;
    public static FrameLayout bannerView = null;

    /**
     * wasFyberInitialized is set last in the constructor's UI runnable. The received flags are
     * cleared on each request and set by the listeners once an ad is ready.
     */
    public static boolean wasFyberInitialized = false;
    public static boolean wasFyberInterstitialReceived = false;
    public static boolean wasFyberRewardedReceived = false;
    public static boolean wasFyberBannerReceived = false;
     
    /**
     * Count of consecutive failures. Only the interstitial counter schedules retries; the rewarded
     * and banner counters are only reset on success.
     */
    private static int mRewardedAdRetries = 0;
    private static int mInterstitialAdRetries = 0;
    private static int mBannerViewRetries = 0;
    private static int allowedRetries = 3;
    
    /**
     * A null listener means the matching create* method has not run yet. showFyberInterstitial and
     * requestFyberRewarded branch on this.
     */
    private static InterstitialListener fyberInterstitialListener = null;
    private static RewardedListener fyberRewardedAdListener = null;

    /**
     * Ads are muted when this is below 0.01. It is read at SDK start and by setFyberAdVolume.
     */
    public static float myVolume = 0.5f;
    
    public static String bannerRenderingSdk = "";

    /**
     * Does all setup on the UI thread: metrics, consent, mute state, SDK start, then the
     * interstitial and, if one was requested, the banner. wasFyberInitialized is set only after
     * all of these.
     */
    public MyFyber() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
          @Override
           public void run() {
             setUpMetrics();

             // Set Consent
             setConsent(true);

             // Both callbacks only log each mediated network's start result; a failing network
             // does not stop start-up.
             MediationStartedListener mediationStartedListener = new MediationStartedListener() {
              @Override
              public void onNetworkStarted(MediatedNetwork mediatedNetwork) {
                  Log.d("Pyramid Solitaire: Android", String.format("onNetworkStarted (%s,%s)", mediatedNetwork.getName(),mediatedNetwork.getVersion()));
              }

              @Override
              public void onNetworkFailedToStart(MediatedNetwork mediatedNetwork, String message) {
                  Log.d("Pyramid Solitaire: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", mediatedNetwork.getName(),mediatedNetwork.getVersion(),message));
              }
             };
              
             FairBid.Settings.setMuted(myVolume < 0.01f);

             // Auto-requesting is disabled, so no ad loads unless loadInterstitial, loadRewarded
             // or Banner.show asks for it.
             FairBid.configureForAppId("YOUR_FAIRBID_APP_ID")
              .enableLogs()
              .disableAutoRequesting() 
              .withMediationStartedListener(mediationStartedListener)
             .start(MyQtActivity.m_instance);

             // The interstitial is always created at start-up. The banner is created only if the
             // Qt side asked for one before initialization finished.
             createInterstitial();
             if (MyQtActivity.wasBannerRequested) {
                createAdBanner();
             }
             // requestFyberBanner refuses to create a banner until this is true, so an early
             // banner request relies on MyQtActivity.wasBannerRequested instead.
             wasFyberInitialized = true;
           }
         });
    }

    public static void revokePersonalizedAdsPermission() {
      setConsent(false);
    }
    /**
     * Writes the same consent value for both GDPR and LGPD on the UI thread. Any Throwable from
     * the SDK is caught and dropped, so a failure leaves the consent state unchanged.
     */
    public static void setConsent(boolean allowConsent) {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
         @Override
         public void run() {
          try {
           if (allowConsent) {
              UserInfo.setGdprConsent(true,MyQtActivity.m_instance);
              UserInfo.setLgpdConsent(true,MyQtActivity.m_instance);
           } else {
               UserInfo.setGdprConsent(false,MyQtActivity.m_instance);
               UserInfo.setLgpdConsent(false,MyQtActivity.m_instance);
           }
          } catch(Throwable t) {}
         }
        });  
    }   


    public static void requestPersonalizedAdsPermission() {
    }    

    /**
     * Sends one Firebase "ad_impression" event per paid impression, and only when the analytics
     * objects exist; otherwise it just logs.
     */
    public void adRevenuePaid(ImpressionData impressionData)  {
        Log.d("Pyramid Solitaire: Android", "adRevenuePaid "+impressionData.toString()); 

      if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {
        String[] adFormatStrings = {"BANNER","INTERSTITIAL","REWARDED"};
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "Fyber_FairBid");
        bundle.putString("ad_source",impressionData.getDemandSource());
        // The placement type's internal code is used as the array index: 0 gives BANNER, 1
        // INTERSTITIAL, 2 REWARDED.
        bundle.putString("ad_format",adFormatStrings[impressionData.getPlacementType().getInternalCode()]);
        bundle.putString("ad_unit_name",impressionData.getNetworkInstanceId());
        bundle.putDouble("value",impressionData.getNetPayout());
        bundle.putString("currency",impressionData.getCurrency());
        MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", bundle);
      }
    }    
    

    //////////////////////
    // INTERSTITIAL
    
    public static void createInterstitial() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {
        {
           // The listener reports every state change to Qt through updateQtAdStatus and schedules
           // the next load after a hide, a show failure or a failed request.
           fyberInterstitialListener = new InterstitialListener() {
               @Override
               public void onAvailable(String placementId) {         
                   Log.d("Pyramid Solitaire: Android", "onAvailable -> Fyber Interstitial");// When an ad is available to be displayed.
                   // Any success resets the retry count, so a later failure waits one minute
                   // again.
                   mInterstitialAdRetries = 0;
                   wasFyberInterstitialReceived = true;
                   MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
               }

               @Override
               public void onUnavailable(String placementId) {
                 Log.d("Pyramid Solitaire: Android", String.format("onUnavailable -> Fyber%s  Interstitial",""));// When no ad is available, or as a confirmation for RequestFailure.
                 wasFyberInterstitialReceived = false;
                 MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
                 // The count rises before the check, so the 4th consecutive failure is the first
                 // one not retried. This allows three retries after the initial request.
                 mInterstitialAdRetries++;
                 if (mInterstitialAdRetries > allowedRetries) {
                     return;
                 }

                 // The delay grows with the failure count: 60000 ms after the first failure,
                 // 120000 ms after the second and 180000 ms after the third. onTick does nothing;
                 // only onFinish matters.
                 CountDownTimer mRetryTimer = new CountDownTimer(mInterstitialAdRetries * 60 * 1000,mInterstitialAdRetries * 60 * 1000-5000) {

                     public void onTick(long millisUntilFinished) {

                     }

                     public void onFinish() {
                        MyFyber.loadInterstitial();
                     }
                 };
                 mRetryTimer.start();
               }

               @Override
               public void onRequestStart(String placementId) {
                 Log.d("Pyramid Solitaire: Android", String.format("onRequestStart -> Fyber%s  Interstitial",""));
               }

               @Override
               public void onShowFailure(String placementId,ImpressionData impressionData) {
                  Log.d("Pyramid Solitaire: Android", String.format("onShowFailure (%s) -> Fyber%s  Interstitial",impressionData.getJsonString(),""));
                  // Your interstitial has failed to display
                  MyQtActivity.setAppProperty_Bool("appHasFocus",true);
                  MyFyber.loadInterstitial();
               }

               @Override
               public void onShow(String placementId,ImpressionData impressionData) {
                  Log.d("Pyramid Solitaire: Android", String.format("onShow -> Fyber%s  Interstitial",""));
               }

               @Override
               public void onHide(String placementId) {
                 MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         Log.d("Pyramid Solitaire: Android", String.format("onHide -> Fyber%s  Interstitial",""));
                         MyQtActivity.setAppProperty_Bool("appHasFocus",true);
                         MyFyber.loadInterstitial(); // we pre-cache the next interstitial in advance
                     }
                  });
               }

               @Override public void onClick(String placementId) {
                 Log.d("Pyramid Solitaire: Android", "onAdClicked -> Fyber Interstitial");                   }


           };
           // The listener is installed before the first request so that no availability callback
           // is missed.
           Interstitial.setInterstitialListener(fyberInterstitialListener);
           MyFyber.loadInterstitial();
        }
       }
      });
    }
    /**
     * Clears the ready flag and reports it before requesting. Qt therefore sees the interstitial
     * as not ready until onAvailable sets the flag again.
     */
    public static void loadInterstitial() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override public void run() {
        wasFyberInterstitialReceived = false; 
        Interstitial.request("560501");
        MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
       }
     });

    }
    /**
     * With a listener, it shows the ad only if the SDK reports one as available, and otherwise
     * just logs. The call is not queued for later.
     */
    public static void showFyberInterstitial() {
      if (fyberInterstitialListener != null) {
       MyQtActivity.m_instance.runOnUiThread(new Runnable() {
        @Override
        public void run() {
           Log.d("Pyramid Solitaire: Android", "showFyberInterstitialAd");
           if (Interstitial.isAvailable("560501")) {
            // Focus is marked lost before show. onHide or onShowFailure set it back to true.
            MyQtActivity.setAppProperty_Bool("appHasFocus",false);
            Interstitial.show("560501", MyQtActivity.m_instance);
           } else {
                   //Ad is not yet available to be shown.
                   Log.d("Pyramid Solitaire: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
           }
        }
       });
      } else {
       // Without a listener this only sets up and loads the interstitial (starting the SDK creates
       // it; before consent nothing is requested). It does not show one, so the caller has to ask
       // again once the ad is available.
       if (m_instance == null) {
           initAds();
       } else {
           createInterstitial();
       }
      }
    }


    //////////////////////
    // REWARDED AD
    public static void requestFyberRewarded() {
        Log.d("Pyramid Solitaire: Android", "requestFyberRewarded -> Fyber Rewarded");

        // The first call builds the listener, which loads an ad itself. Later calls only issue a
        // new load.
        if (fyberRewardedAdListener == null) {
            createRewarded();
        } else {
            loadRewarded();
        }
    }  
    
    /**
     * Unlike the interstitial listener, this one schedules no retry on failure. A new ad is loaded
     * only when requestFyberRewarded is called again.
     */
    public static void createRewarded() {
      Log.d("Pyramid Solitaire: Android", "createRewarded -> Fyber Rewarded");
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {

           fyberRewardedAdListener = new RewardedListener() {
               @Override
               public void onAvailable(String placementId) {         
                   Log.d("Pyramid Solitaire: Android", "onAvailable -> Fyber Rewarded");// When an ad is available to be displayed.
                   mRewardedAdRetries = 0;
                   wasFyberRewardedReceived = true;
                   MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
               }

               @Override
               public void onUnavailable(String placementId) {
                 Log.d("Pyramid Solitaire: Android", String.format("onUnavailable -> Fyber%s  Rewarded",""));// When no ad is available, or as a confirmation for RequestFailure.
                 // Clears the ready flag and tells Qt that no rewarded ad can be shown.
                 wasFyberRewardedReceived = false;
                 MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
               }

               @Override
               public void onShowFailure(String placementId, ImpressionData impressionData) {
                Log.d("Pyramid Solitaire: Android", String.format("onShowFailure (%s) -> Fyber%s  Rewarded",impressionData.toString(),""));
                  // After a failed show the ad counts as used up, so Qt sees it as not ready.
                  wasFyberRewardedReceived = false;
                  MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
              }

               @Override
               public void onShow(String placementId, ImpressionData impressionData) {
                 Log.d("Pyramid Solitaire: Android", "onShow -> Fyber Rewarded");                   
              }

               @Override
               public void onCompletion(String placementId,boolean userRewarded) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Log.d("Pyramid Solitaire: Android", String.format("onCompletion (%s) -> Fyber%s  Rewarded",userRewarded,""));
                        // Qt is told about a reward only when the SDK reports the user as
                        // rewarded; a skipped ad ends silently.
                        if (userRewarded) {
                         MyQtActivity.setAdRewardedCompleted();
                        }                      
                    }
                   });
               } 

               @Override
               public void onHide(String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                         Log.d("Pyramid Solitaire: Android", "onAdHidden -> Fyber Rewarded"); 
                         MyQtActivity.setAppProperty_Bool("appHasFocus",true);  
                         // After a hide the rewarded ad is gone, and nothing is reloaded here.
                         wasFyberRewardedReceived = false;
                         MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);                    
                    }
                   });
               } 

               @Override
               public void onClick(String placementId) {
                  MyQtActivity.m_instance.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                         Log.d("Pyramid Solitaire: Android", "onAdClicked -> Fyber Rewarded");
                         // A click sends the user away from the app, so focus is marked lost as it
                         // is during a show.
                         MyQtActivity.setAppProperty_Bool("appHasFocus",false);          
                    }
                   });
               } 

               @Override
               public void onRequestStart(String placementId) {
                 Log.d("Pyramid Solitaire: Android", "onRequestStart -> Fyber Rewarded");       
              }
           };
           // The listener is set before loadRewarded so that the first availability callback
           // reaches it.
           Rewarded.setRewardedListener(fyberRewardedAdListener);
           loadRewarded();

       }
      });
    } 

    /**
     * Requests the rewarded placement, then clears the ready flag and reports it to Qt, all in one
     * UI runnable.
     */
    public static void loadRewarded() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override public void run() {
             Rewarded.request("560503");
             wasFyberRewardedReceived = false;
             MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
       }
     });
    }

    /**
     * Shows the rewarded ad only when the SDK reports one as available; otherwise it just logs.
     */
    public static void showFyberRewarded() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {
        {
           Log.d("Pyramid Solitaire: Android", "showFyberRewarded");
           if (Rewarded.isAvailable("560503")) {
            MyQtActivity.setAppProperty_Bool("appHasFocus",false);
            Rewarded.show("560503", MyQtActivity.m_instance);
           } else {
               //Ad is not yet available to be shown.
               Log.d("Pyramid Solitaire: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
           }
        }
       }
      });
    }
    
    //////////////////////
    // BANNER AD    

    public static void requestFyberBanner() {
        // Creates the banner at most once per container: it does nothing until the SDK has
        // started, or while a bannerView already exists.
        if (bannerView == null && wasFyberInitialized) { 
            createAdBanner();
        }
    }
    /**
     * Builds the container, asks the SDK to fill it, installs the banner listener and a layout
     * listener, and captures the root view. The container is attached to the root view only in
     * onLoad.
     */
    public static void createAdBanner() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {
           bannerView = new FrameLayout(MyQtActivity.m_instance);
           bannerView.setClipChildren(false);
           bannerView.setClipToPadding(false);
           bannerView.setPaddingRelative(0,0, 0, 0);
           // Ad content cannot take keyboard focus, and with clipping off a scaled banner is not
           // cut at the container's edges.
           bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
           // Example for a tablet in portrait: density 2.625 gives 2.625/1.75 = 1.5, so the
           // container is 480x75. Density 1.5 gives 0.857, which is raised to the 1.1 floor,
           // giving 352x55.
           if (isPortrait() && MyQtActivity.isTablet()) {
               bannerView.setLayoutParams((new ViewGroup.LayoutParams((int)(bannerWidth*Math.max(1.1f,outMetrics.density/1.75f)),(int)(bannerHeight*Math.max(1.1f,outMetrics.density/1.75f)))));
           } else {
               bannerView.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
           }
           Banner.show("560500",
            new BannerOptions()
            .placeInContainer(bannerView)
            .setAdaptive(isPortrait() && MyQtActivity.isTablet()),
            MyQtActivity.m_instance
           );
           Banner.setBannerListener(new BannerListener(){
               @Override
               public void onLoad(String impressionId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {

                        // Example: finalAdHeight 168 and finalAdWidth 1080 give a ratio of 0.1556,
                        // which Qt reads as onlineBanner_HtoW_Ratio.
                        float h2w  = finalAdHeight*1.0f/(finalAdWidth*1.0f);  
                
                         MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", h2w);
                         Log.d("Pyramid Solitaire: Android", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, Width: %d, Height: %d, H/W:%f}",outMetrics.widthPixels,outMetrics.heightPixels,outMetrics.density, finalAdWidth, finalAdHeight,finalAdWidth,finalAdHeight,h2w));
                        

                        Log.d("Pyramid Solitaire: Android", "onAdLoaded -> Fyber Banner");               
                        mBannerViewRetries = 0;
                        wasFyberBannerReceived = true;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
                        if (wasAdBannerAddedToLayout) {
                          // Hide the banner first, then restore the saved placement shortly after
                          boolean auxSBA = doShowBannerAd;
                          // These copies are needed because the 10 ms hide call overwrites
                          // doShowBannerAd and bannerX through bannerHeight with the off-screen
                          // values. The 105 ms timer then restores the saved placement.
                          float auxBX = bannerX;
                          float auxBY = bannerY;
                          float auxBW = bannerWidth;
                          float auxBH = bannerHeight;   
                          CountDownTimer mRetryTimer = new CountDownTimer(10,5) {
                              public void onTick(long millisUntilFinished) {
                              }
                              public void onFinish() {
                                showFyberBannerAd(false,-320.0f,-50.0f,320.0f,50.0f);
                              }
                          };
                         mRetryTimer.start();
                         mRetryTimer = new CountDownTimer(105,95) {
                            public void onTick(long millisUntilFinished) {}
                                public void onFinish() {
                                  showFyberBannerAd(auxSBA,auxBX,auxBY,auxBW,auxBH);
                                }
                            };
                            mRetryTimer.start();
                        } else {                        
                            // The first load attaches the container to the root view and applies
                            // the last placement Qt requested.
                            wasAdBannerAddedToLayout = true;
                            if (viewGroup != null) {
                                viewGroup.addView(bannerView);
                            }
                            showFyberBannerAd(doShowBannerAd,bannerX,bannerY,bannerWidth,bannerHeight); 
                        }
                    }
                   });
               }

               @Override
               public void onError(String impressionId,BannerError e) {
                       // Only the ready flag is cleared, and no retry is scheduled here.
                       wasFyberBannerReceived = false;
                       MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
                       Log.d("Pyramid Solitaire: Android", String.format("onAdDisplayFailed (%s) -> Fyber%s  Banner",e.getErrorMessage(),""));
               }

               @Override
               public void onShow(String impressionId,ImpressionData impressionData) {    
                // Records which SDK rendered the banner, then repositions it because the shown
                // content may have a different measured size.
                bannerRenderingSdk = impressionData.getRenderingSdk();
                Log.d("Pyramid Solitaire: Android", "onAdDisplayed -> Fyber Banner "+impressionData.getRenderingSdk());                    
                positionFyberBannerAd();
                }

               @Override
               public void onClick(String impressionId) {
                  Log.d("Pyramid Solitaire: Android", "onAdClicked -> Fyber Banner");                   }

               @Override
               public void onRequestStart(String impressionId) {
               }
           });

           // The layout listener is added only when the root view is a ViewGroup. It repositions
           // after each layout pass, so scaling uses the measured width and height.
           View activityView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
           if (activityView instanceof ViewGroup) {
             viewGroup = (ViewGroup)activityView;
             bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

              @Override
              public void onGlobalLayout() {
                if (bannerView != null) {
                 Log.d("Pyramid Solitaire: Android", "-- Fyber -- BANNER SIZE ----- Height: "+finalAdHeight+" Width:"+finalAdWidth);
                 positionFyberBannerAd();
                }
              }
             });
           }
           // loadAdBanner makes no SDK call. It only clears the banner ready flag and reports it;
           // the fill is started by the Banner.show call above.
           loadAdBanner();
       }
      });
    }
    public static void loadAdBanner() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override public void run() {
        if (bannerView == null) {
         return;
        }
          wasFyberBannerReceived = false;
          MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
       }
     });
    }

    /**
     * True when Qt wants the banner visible. It is written only by showFyberBannerAd and read by
     * positionFyberBannerAd.
     */
    private static boolean doShowBannerAd = false;


    /**
     * Stores the requested visibility and rectangle, then applies them. If bannerView is null,
     * nothing is stored, so a placement given before the banner exists is lost.
     */
    public static void showFyberBannerAd(boolean doShowBannerAd,float bannerX,float bannerY,float bannerWidth,float bannerHeight) {
           Log.d("Pyramid Solitaire: Android", "Fyber - Positioning Ad( "+bannerX+","+bannerY+") - ("+bannerWidth+","+bannerHeight+")");
                if (bannerView != null) {
                    MyFyber.doShowBannerAd = doShowBannerAd;
                    MyFyber.bannerX = bannerX;
                    MyFyber.bannerY = bannerY;
                    MyFyber.bannerWidth = bannerWidth;
                    MyFyber.bannerHeight = bannerHeight;   
                    if (doShowBannerAd) {
                       // Removing the container and then adding it again, in two runnables that
                       // run in posted order, makes it the root view's last child, so it is drawn
                       // above the Qt surface.
                       MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                         if (bannerView != null) {
                             if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
                              viewGroup.removeView(bannerView);
                             }
                         }
                        }
                       });
                       MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                         if (bannerView != null) {
                             if (viewGroup != null && viewGroup.indexOfChild(bannerView) < 0) {
                              viewGroup.addView(bannerView);
                             }
                             positionFyberBannerAd();
                         }
                        }
                       });
                    } else {
                        // When hiding, no reattach is needed; positionFyberBannerAd hides the
                        // banner only if it is not already invisible.
                        positionFyberBannerAd();
                    }
                }
    }

    /**
     * Fits the container into the stored rectangle by scaling it around its top-left corner and
     * translating it. The Qt side gets the resulting scale factors as app properties.
     */
    private static void positionFyberBannerAd() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {
        
                if (bannerView != null) {
                    // A pivot at 0,0 keeps the top-left corner at the translation point whatever
                    // the scale.
                    bannerView.setPivotX(0.0f);
                    bannerView.setPivotY(0.0f);
                }        

        
                if (bannerView != null) {
                   if (doShowBannerAd) {

                        if (isPortrait() && MyQtActivity.isTablet()) {
                            bannerView.getLayoutParams().width = (int) (bannerWidth*Math.max(1.1f,outMetrics.density/1.75f));
                            bannerView.getLayoutParams().height = (int) (bannerHeight*Math.max(1.1f,outMetrics.density/1.75f));
                        }  else {
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
       
                        // Called only to refresh the metrics, so finalAdWidth is current for the
                        // scale below.
                        isPortrait();
                        // Scale down so the banner fits inside the requested area
                        float myScale = Math.min(1.0f,Math.min(Math.min(bannerWidth ,finalAdWidth )/ bannerView.getWidth(),bannerHeight / bannerView.getHeight()));
                         
                        Log.d("Pyramid Solitaire: Android", "bannerView.getWidth():"+bannerView.getWidth()+" bannerView.getHeight():"+bannerView.getHeight());
                        Log.d("Pyramid Solitaire: Android", "MyFyber.bannerWidth:"+MyFyber.bannerWidth+" MyFyber.bannerHeight:"+MyFyber.bannerHeight);
                        Log.d("Pyramid Solitaire: Android", "myScale:"+myScale);

                        // Example: a 300x50 rectangle, finalAdWidth 1080 and a 960x150 view give
                        // myScale = min(300/960, 50/150) = 0.3125. The W scale is then 1.0 and the
                        // H scale 0.9375.
                        MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", myScale*bannerView.getWidth()/MyFyber.bannerWidth);
                        MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", myScale*bannerView.getHeight()/MyFyber.bannerHeight);

  

                        bannerView.setScaleX(myScale); 
                        bannerView.setScaleY(myScale);

                        // Leftover space is split evenly to center the banner. Continuing the
                        // example, the width fits exactly and the height leaves (50-46.875)/2 =
                        // 1.56 px of top offset.
                        float myXOffset = MyFyber.bannerX + Math.max(0.0f, (MyFyber.bannerWidth - myScale*bannerView.getWidth())/2.0f);
                        float myYOffset = MyFyber.bannerY + Math.max(0.0f, (MyFyber.bannerHeight - myScale*bannerView.getHeight())/2.0f);
                        
                        bannerView.setTranslationX(myXOffset); 
                        bannerView.setTranslationY(myYOffset);

                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.invalidate();

                  // The banner is shown again into the same container with the adaptive setting
                  // recomputed, since orientation may have changed since creation.
                  Banner.show("560500",
                   new BannerOptions()
                   .placeInContainer(bannerView)
                   .setAdaptive(isPortrait() && MyQtActivity.isTablet()),
                   MyQtActivity.m_instance
                  ); 
                        
                    } else {
                       // The visibility check makes repeated hide requests call Banner.hide only
                       // once.
                       if (bannerView.getVisibility() != View.INVISIBLE) {
                          Banner.hide("560500");
                          bannerView.setVisibility(View.INVISIBLE);
                          Log.d("Pyramid Solitaire: Android", "Banner.hide -> Fyber Banner");
                       }
                    }
                }
       
       }
      });
    }
    

    /**
     * Stores the volume first so that a later SDK start uses it. Example: 0.005 mutes the ads,
     * while 0.01 and above leave them unmuted.
     */
    public static void setFyberAdVolume(float volume) {
        myVolume = volume;
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {
           try {   
            // Any failure while setting the mute state is logged and swallowed.
            FairBid.Settings.setMuted(myVolume < 0.01f);
            Log.d("Pyramid Solitaire: Android", "Fyber-> setAppVolume: "+ myVolume);
           } catch (Throwable t) {
            Log.d("Pyramid Solitaire: Android", "Fyber-> Failed to setFyberAdVolume ",t);
           }
       }
      });
    }
   
   
       /**
        * Hides and detaches the container, destroys the banner placement, and clears bannerView.
        * This lets requestFyberBanner build a new banner later if the SDK was started.
        */
       public static void aboutToQuit() {
      MyQtActivity.m_instance.runOnUiThread(new Runnable() {
       @Override
       public void run() {
        if (bannerView != null) {
            bannerView.setVisibility(View.INVISIBLE);
            bannerView.invalidate();
            if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0) {
             viewGroup.removeView(bannerView);
             viewGroup.invalidate();
            }
           Banner.destroy("560500");
           bannerView = null;
           Log.d("Pyramid Solitaire: Android", "MyFyber.bannerView.destroy() - DONE ");
        }       
       }
      });
   }

  public static void onResume() {
  }
  public static void onStop() {
  }
  public static void onPause() {
  }
  
  
}
