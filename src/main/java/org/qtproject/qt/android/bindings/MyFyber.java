/*
 * Connects the Qt activity to the FairBid ad SDK for banner, interstitial and rewarded ads, and
 * keeps all ad state in static fields that the SDK callbacks and the Qt-side calls share. initAds
 * creates one instance once consent allows it. The constructor sets consent and mute state, starts
 * the SDK with automatic requests turned off, requests an interstitial and, if a banner was
 * already asked for, builds the banner container. Banner placement runs from showFyberBannerAd,
 * which stores the requested slot, into positionFyberBannerAd, which scales and translates the
 * container on the UI thread to fit that slot. Availability callbacks set the received flags and
 * report them through MyQtActivity.updateQtAdStatus. Fullscreen shows clear the appHasFocus
 * property, and the close callbacks set it again.
 */
package org.qtproject.qt.android.bindings;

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
     * Single instance, created only by initAds; the show callbacks call its adRevenuePaid, so they
     * rely on it being set by then.
     */
    public static MyFyber m_instance;

    // Rendering status:
    public static String bannerRenderingSdk = "";

    /**
     * Container the SDK renders the banner into. It is null until createAdBanner runs on the UI
     * thread, and null again after aboutToQuit; most banner methods do nothing while it is null.
     */
    public static FrameLayout bannerView;
    private static int mBannerViewRetries = 0;
    /**
     * Counts consecutive interstitial failures; onAvailable resets it, and onUnavailable compares
     * it with allowedRetries to decide whether to schedule another request.
     */
    private static int mInterstitialAdRetries = 0;
    private static int mRewardedAdRetries = 0;

    /**
     * Last show or hide request from Qt; positionFyberBannerAd reads it to choose between placing
     * the banner and hiding it.
     */
    private static boolean doShowBannerAd = false;
    /**
     * Makes sure the container is added to the root view only once, on the first successful load;
     * aboutToQuit clears it together with the container.
     */
    private static boolean wasAdBannerAddedToLayout = false;

    /**
     * Target slot last passed to showFyberBannerAd, used as translation offsets and as size limits
     * for scaling. The defaults put a 320 by 50 slot fully above and to the left of the origin
     * until a real position arrives.
     */
    private static float bannerX = -320.0f;
    private static float bannerY = -50.0f;
    private static float bannerWidth = 320.0f;
    private static float bannerHeight = 50.0f;

    /**
     * Each request clears these flags, and the availability callbacks set them; every change is
     * followed by an updateQtAdStatus call for that ad type.
     */
    public static boolean wasFyberRewardedReceived = false;
    public static boolean wasFyberBannerReceived = false;
    public static boolean wasFyberInterstitialReceived = false;
    /**
     * Set as the last step of the constructor; requestFyberBanner ignores calls until then.
     */
    public static boolean wasFyberInitialized = false;
    /**
     * Ad size derived from the screen's shorter side in setUpMetrics, and computed again on every
     * isPortrait call.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight = 50;
    /**
     * Most timed interstitial re-requests made after consecutive failures.
     */
    private static int allowedRetries = 3;

    /**
     * Root view of the activity window, captured in createAdBanner only when it is a ViewGroup;
     * the banner container is attached to it.
     */
    private static ViewGroup viewGroup;

    /**
     * Set by setUpMetrics when the long side divided by the short side is larger than 16:9.
     */
    public static boolean isDeviceWithRoundedCorners = false;

    /**
     * Ad volume stored by setFyberAdVolume; the code only checks whether it is below 0.01, which
     * mutes ads.
     */
    public static float myVolume = 0.5f;

    /**
     * Replaced on every setUpMetrics call, so readers see the current orientation.
     */
    public static DisplayMetrics outMetrics;
    public static Display display;

    /**
     * The listeners also mark whether an ad type was set up: showFyberInterstitial and
     * requestFyberRewarded build the ad type when its listener is still null.
     */
    private static RewardedListener fyberRewardedAdListener;
    private static InterstitialListener fyberInterstitialListener;

    /**
     * Needs MyQtActivity.m_instance to be set already, because metrics, consent and SDK start all
     * use that activity.
     */
    public MyFyber(){

        setUpMetrics();

        // Consent is granted before the SDK starts; revoking it later goes through
        // revokePersonalizedAdsPermission.
        setConsent(true); // we use our own CMP...

        // This listener only logs which mediated networks started or failed to start.
        MediationStartedListener mediationStartedListener = new MediationStartedListener() {
            @Override
            public void onNetworkFailedToStart(MediatedNetwork mediatedNetwork, String reason) {
                Log.d("Pyramid Solitaire: Android", String.format("onNetworkFailedToStart (%s,%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion(), reason));
            }

            @Override
            public void onNetworkStarted(MediatedNetwork mediatedNetwork) {
                Log.d("Pyramid Solitaire: Android", String.format("onNetworkStarted (%s,%s)", mediatedNetwork.getName(), mediatedNetwork.getVersion()));
            }
        };

        // mute ads when the volume is (nearly) zero
        boolean silentMode = (myVolume < 0.01f);
        // With the default volume of 0.5 this passes false, so ads start unmuted.
        FairBid.Settings.setMuted(silentMode);

        // Automatic requesting is off, so ads are fetched only by the explicit calls in
        // loadInterstitial, loadRewarded and the Banner.show calls.
        FairBid
            .configureForAppId("YOUR_FYBER_APP_ID")
            .enableLogs()
            .disableAutoRequesting()
            .withMediationStartedListener(mediationStartedListener) // set MediationStartedListener
            .start(MyQtActivity.m_instance); // register Activity & initialize the SDK

        // Only the interstitial is requested at start; rewarded ads wait for requestFyberRewarded.
        createInterstitial();

        // A banner that was asked for before initialization is built here, because
        // requestFyberBanner ignores calls until wasFyberInitialized is set.
        if(MyQtActivity.wasBannerRequested)
            createAdBanner();

        wasFyberInitialized = true;
    }


// Banners:
    // create the banner once Fyber is initialized
    public static void requestFyberBanner() {
        // A container that already exists, or an SDK that has not started yet, makes this call do
        // nothing, so at most one container is built at a time.
        if(bannerView == null && wasFyberInitialized) {
            createAdBanner();
        }
    }

    /**
     * Builds the container, starts the banner with Banner.show, and installs the banner listener
     * and a layout listener. All of this runs on the UI thread because it creates and attaches
     * views.
     */
    public static void createAdBanner() {

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                bannerView = new FrameLayout(MyQtActivity.m_instance);

                // Clipping is off, so the ad content can draw outside the container's own bounds.
                bannerView.setClipChildren(false);
                bannerView.setClipToPadding(false);

                bannerView.setPaddingRelative(0, 0, 0, 0);

                // set the ViewGroup.LayoutParams
                bannerView.setDescendantFocusability(FrameLayout.FOCUS_BLOCK_DESCENDANTS);
                // Portrait tablets get a fixed container: the slot size times max(1.1,
                // density/1.75). At density 2.625 the factor is 1.5, so a 320 by 50 slot gives 480
                // by 75; at density 1.5 the factor stays 1.1, giving 352 by 55. Other cases wrap
                // the ad content.
                if (isPortrait() && MyQtActivity.isTablet()) {
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                        (int) (bannerWidth * Math.max(1.1f, outMetrics.density / 1.75f)),
                        (int) (bannerHeight * Math.max(1.1f, outMetrics.density / 1.75f))
                    ));
                } else {
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // The adaptive option is set only in the portrait-tablet case, the same case that
                // gets the fixed container above.
                Banner.show(
                    "YOUR_BANNER_PLACEMENT_ID",
                    new BannerOptions().placeInContainer(bannerView).setAdaptive(isPortrait() && MyQtActivity.isTablet()),
                    MyQtActivity.m_instance
                );

                // Listen for banner ad events:
                Banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onRequestStart(String placementId, String impressionId) {
                        Log.d("Pyramid Solitaire: Android", String.format("onRequestStart (%s,%s)-> Fyber Banner", placementId, impressionId));
                    }

                    @Override
                    public void onClick(String placementId) {
                        Log.d("Pyramid Solitaire: Android", "onAdClicked -> Fyber Banner");
                        // The click is forwarded to the Qt side on the UI thread.
                        MyQtActivity.m_instance.runOnUiThread(() -> MyQtActivity.setAdBannerClicked());
                    }

                    @Override
                    public void onLoad(String placementId) {
                        // Runs on the UI thread because it adds the container to the view
                        // hierarchy and repositions it.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                // Height-to-width ratio of the computed ad size, published for the
                                // Qt side; 168 by 1080 on a 1080-pixel-wide phone gives about
                                // 0.156.
                                float ratio_HtoW = ( finalAdHeight * 1.0f ) / ( finalAdWidth * 1.0f );

                                MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", ratio_HtoW);
                                Log.d("Pyramid Solitaire: Android", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}", outMetrics.widthPixels, outMetrics.heightPixels, outMetrics.density, finalAdWidth, finalAdHeight, ratio_HtoW));
                                Log.d("Pyramid Solitaire: Android", "onAdLoaded -> Fyber Banner");
                                mBannerViewRetries = 0;
                                wasFyberBannerReceived = true;
                                MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);

                                // The container is attached only when both the root ViewGroup and
                                // the container exist. If the window root was not a ViewGroup, the
                                // container is never attached.
                                if(!wasAdBannerAddedToLayout && viewGroup != null && bannerView != null) {
                                    // addView(View, int) reads the second argument as the child
                                    // index. MATCH_PARENT is -1, which appends the container as
                                    // the last child, so it draws above the rest of the window.
                                    viewGroup.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT);
                                    wasAdBannerAddedToLayout = true;
                                }

                                // Applies the last stored show or hide request and slot again, now
                                // that the ad has content to measure.
                                showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight);
                            }
                        });
                    }

                    @Override
                    public void onError(String placementId, BannerError bannerError) {
                        // An error clears the flag and reports it; no new banner request is made
                        // here.
                        wasFyberBannerReceived = false;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);
                        Log.d("Pyramid Solitaire: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", bannerError.getErrorMessage()));
                    }

                    @Override
                    public void onShow(String placementId, ImpressionData impressionData) {
                        //as soon as the ad is visible to the user
                        bannerRenderingSdk = impressionData.getRenderingSdk();
                        Log.d("Pyramid Solitaire: Android", "onAdDisplayed -> Fyber Banner " + impressionData.getRenderingSdk());
                        // Each impression is also sent to analytics, and the container is
                        // repositioned now that the ad is visible.
                        m_instance.adRevenuePaid(impressionData);
                        positionFyberBannerAd();
                    }


                });

                // Register the LayoutChange listener when the root view is a ViewGroup.
                View decorView = MyQtActivity.m_instance.getWindow().getDecorView();
                View rootView = decorView.getRootView();
                // If the root is not a ViewGroup, viewGroup stays unset and the layout listener is
                // not installed, but the banner is still shown into the unattached container.
                if (rootView instanceof ViewGroup) {
                    viewGroup = (ViewGroup) rootView;

                    // Every global layout pass of the container repositions it, so changes in the
                    // ad's measured size or in orientation take effect without another call from
                    // Qt.
                    bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void
                        onGlobalLayout() {
                            // Reposition the banner whenever the layout changes.
                            if (bannerView != null) {
                                Log.d("Pyramid Solitaire: Android", "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" + finalAdWidth);
                                positionFyberBannerAd(); // show it...
                            }
                        }
                    });
                }

                // Marks the banner as not received until onLoad fires; the ad itself comes from
                // the Banner.show call above.
                loadAdBanner();
            }
        });
    }


    // move ads around on the screen
    private static void positionFyberBannerAd(){

        // Fits the container into the stored slot. It measures the container or its first child,
        // works out a uniform scale no larger than 1, publishes how much of the slot the ad
        // covers, and translates the container so the scaled ad sits centred in the slot. When
        // showing is off, it hides the banner instead.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (bannerView != null) {

                    if(doShowBannerAd) {

                        // The layout size is set on every pass with the same rule as in
                        // createAdBanner, so density or orientation changes take effect.
                        if (isPortrait() && MyQtActivity.isTablet()) {
                            bannerView.getLayoutParams().width = (int) (bannerWidth * Math.max(1.1f, outMetrics.density / 1.75f));
                            bannerView.getLayoutParams().height = (int) (bannerHeight * Math.max(1.1f, outMetrics.density / 1.75f));
                        } else {
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        float myScale = 1.0f;
                        int bW_1 = 0, bH_1 = 0, bW_4 = 0, bW_5 = 0;

                        // The first child is the ad view placed by the SDK; when it is missing,
                        // the exception path leaves both sizes at 0.
                        try {
                            bW_1 = bannerView.getChildAt(0).getWidth();
                            bH_1 = bannerView.getChildAt(0).getHeight();
                        } catch (Exception anyError) {
                            Log.d("Pyramid Solitaire: Android", "positionFyberBannerAd-Exception(bW_1)");
                            bW_1 = 0;
                            bH_1 = 0;
                        }

                        // In landscape, the widths of the views four and five levels below the
                        // container are read. A missing level or a child that is not a ViewGroup
                        // throws, and both widths fall back to 0, which disables the wide-content
                        // path below.
                        if(!isPortrait())
                        {
                            try {
                                bW_5 = ((ViewGroup)((ViewGroup)((ViewGroup)((ViewGroup)bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                bW_4 = ((ViewGroup)((ViewGroup)((ViewGroup)bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                Log.d("Pyramid Solitaire: Android", "getWidth - 5 " + bW_5);
                                Log.d("Pyramid Solitaire: Android", "getWidth - 4 " + bW_4);
                            } catch (Exception anyError) {
                                Log.d("Pyramid Solitaire: Android", "positionFyberBannerAd-Exception(bW_4,bW_5)");
                                bW_5 = 0;
                                bW_4 = 0;
                            }
                        }

                        // The scale is the smaller of the width fit and the height fit, capped at
                        // 1 so the ad is only shrunk; the width limit is the smaller of the slot
                        // width and finalAdWidth. Example: a 320 by 50 slot, finalAdWidth 1080 and
                        // a 1080 by 168 container give min(320/1080, 50/168) = min(0.296, 0.298) =
                        // 0.296. If neither the container nor its child has a size yet, the scale
                        // stays 1.
                        if (bannerView.getWidth() > 0 && bannerView.getHeight() > 0) {
                            if (!isPortrait())
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                            else
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                        } else if (bW_1 > 0 && bH_1 > 0) {
                            if (!isPortrait())
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_1, bannerHeight / bH_1));
                            else
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_1, bannerHeight / bH_1));
                        }

                        Log.d("Pyramid Solitaire: Android", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight() + " bannerView.getScaleX():" + bannerView.getScaleX() + " bannerView.getScaleY():" + bannerView.getScaleY());
                        Log.d("Pyramid Solitaire: Android", "MyFyber.bannerWidth:" + bannerWidth + " MyFyber.bannerHeight:" + bannerHeight + " MyFyber.finalAdHeight:" + finalAdHeight + " MyFyber.finalAdWidth:" + finalAdWidth);

                        // With the pivot at the top-left corner, scaling shrinks toward that
                        // corner, so the translations below place the scaled ad's top-left corner
                        // directly.
                        bannerView.setPivotX(0);
                        bannerView.setPivotY(0);

                        // Observed size is the container's own size when laid out, otherwise the
                        // first child's size.
                        float bannerObserved_ContentWidth = bannerView.getWidth() > 0 ? bannerView.getWidth() : bW_1;
                        float bannerObserved_ContentHeight = bannerView.getHeight() > 0 ? bannerView.getHeight() : bH_1;

                        // very wide landscape banners are scaled by their inner content width
                        if (!isPortrait() && bW_4 > 0 && bW_5 > 0 && bW_5 < bW_4 && ((bW_1 * 1.0f) / (bH_1 * 1.0f)) > 9.2f) {
                            // Taken only in landscape when the first child is more than 9.2 times
                            // wider than it is tall and the fifth-level width is smaller than the
                            // fourth-level one; the width fit then uses the fifth-level width.
                            if(!isPortrait())
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_5, bannerHeight / bannerObserved_ContentHeight));
                            else
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_5, bannerHeight / bannerObserved_ContentHeight));

                            // Share of the slot covered by the scaled ad, published for the Qt
                            // side.
                            float ratio_W = (myScale * 1.0f) * bW_5 / bannerWidth;
                            float ratio_H = (myScale * bannerObserved_ContentHeight) / bannerHeight;
                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", ratio_W);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", ratio_H);

                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);

                            // Centres the inner content, then shifts left by half the scaled gap
                            // around it. Example: scale 0.25, bW_5 728 and bW_4 2000 in a 320-wide
                            // slot give ratio_W = 0.25*728/320 ≈ 0.569, so X = bannerX +
                            // 320*(1-0.569)/2 - (2000-728)*0.25/2 ≈ bannerX + 69 - 159 = bannerX -
                            // 90.
                            bannerView.setTranslationX(bannerX + (bannerWidth * (1.0f - ratio_W)) / 2.0f - (((bW_4 - bW_5) * myScale) / 2.0f));
                            // Leftover slot height is split evenly above and below; max(0, …)
                            // keeps an ad taller than the slot anchored at the slot's top.
                            bannerView.setTranslationY(bannerY + (Math.max(0.0f, (bannerHeight - (myScale * bannerObserved_ContentHeight) ) / 2.0f)));
                        } else {
                            // With the earlier example, ratio_W = 0.296*1080/320 ≈ 1.0 and ratio_H
                            // = 0.296*168/50 ≈ 0.995.
                            float ratio_W = (myScale * 1.0f) * bannerObserved_ContentWidth / bannerWidth;
                            float ratio_H = (myScale * bannerObserved_ContentHeight) / bannerHeight;

                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", ratio_W);
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", ratio_H);

                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);

                            // Leftover width and height are split evenly on both sides; the 1080
                            // by 168 example at scale 0.296 leaves 0 horizontally and about (50 −
                            // 49.8)/2 ≈ 0.1 vertically.
                            bannerView.setTranslationX(bannerX + (Math.max(0.0f, (bannerWidth - (myScale * bannerObserved_ContentWidth)) / 2.0f)));
                            bannerView.setTranslationY(bannerY + (Math.max(0.0f, (bannerHeight - (myScale * bannerObserved_ContentHeight)) / 2.0f)));
                        }

                        Log.d("Pyramid Solitaire: Android", "myScale:" + myScale + " bW_1:" + bW_1 + " bH_1:" + bH_1 + " bW_4:" + bW_4 + " bW_5:" + bW_5);

                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.invalidate();

                        // Banner.show is called again on every visible positioning pass, with the
                        // same options as in createAdBanner.
                        Banner.show(
                                "YOUR_BANNER_PLACEMENT_ID",
                                new BannerOptions().placeInContainer(bannerView).setAdaptive(isPortrait() && MyQtActivity.isTablet()),
                                MyQtActivity.m_instance
                        );

                    }else{

                        // The SDK hide call runs only when the container is not already INVISIBLE,
                        // so repeated hide requests do nothing more.
                        if(bannerView.getVisibility() != View.INVISIBLE) {
                            Banner.hide("YOUR_BANNER_PLACEMENT_ID");
                            bannerView.setVisibility(View.INVISIBLE);
                            Log.d("Pyramid Solitaire: Android", "Banner.hide -> Fyber Banner");
                        }
                    }
                }

            }
        });
    }

    /**
     * Stores the requested visibility and slot, then triggers a reposition. Calls made before the
     * container exists change nothing, not even the stored slot.
     */
    public static void showFyberBannerAd(boolean showBannerAd, float x, float y, float width, float height) {

        Log.d("Pyramid Solitaire: Android", "Fyber - Positioning Ad( " + x + "," + y + ") - (" + width + "," + height + ")" + " (wasFyberBannerReceived:" + wasFyberBannerReceived + ")");

        if (bannerView != null) {

            doShowBannerAd = showBannerAd;
            bannerX = x;
            bannerY = y;
            bannerWidth = width;
            bannerHeight = height;

            if (showBannerAd) {

                // Showing first brings the container to the front of the root view when it is
                // attached, so views added after it do not cover it.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            if (viewGroup != null) {
                                if (viewGroup.indexOfChild(bannerView) >= 0) {
                                    viewGroup.bringChildToFront(bannerView);
                                }
                            }
                            positionFyberBannerAd();
                        }
                    }
                });

            } else {
                // Hiding calls the positioner directly, because it posts its own work to the UI
                // thread.
                positionFyberBannerAd();
            }
        }
    }


// Misc:
    public static void setUpMetrics(){

        // get display pixels info
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
        // Reads the default display's metrics and derives the ad size from the shorter side. A
        // 1080 by 2340 phone gives finalAdWidth 1080 and finalAdHeight (int)(1080*0.15625) = 168;
        // a 1600 by 2560 screen that MyQtActivity.isTablet() accepts gives 1600 and 200. Narrower
        // screens never go below 320 by 50. That phone's 2340/1080 ≈ 2.17 is above 1.7778, so
        // isDeviceWithRoundedCorners becomes true.
        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int minDimension = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        float maxDimension = Math.max(outMetrics.widthPixels, outMetrics.heightPixels) * 1.0f;

        float ratio_WtH = maxDimension / Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        float ratio_WtH_For_RoundedCorners = 1.7777778f;

        isDeviceWithRoundedCorners = (ratio_WtH > ratio_WtH_For_RoundedCorners);

        finalAdWidth = Math.max(320, minDimension);
        finalAdHeight = Math.max(50, (int)((finalAdWidth * 1.0f) * (MyQtActivity.isTablet() ? 0.125f : 0.15625f)));
    }


    /**
     * Recomputes the metrics on every call, so it also refreshes finalAdWidth and finalAdHeight; a
     * square screen counts as landscape.
     */
    public static boolean isPortrait() {
        setUpMetrics();
        return (outMetrics.heightPixels > outMetrics.widthPixels);
    }


    // requestFullscreen -> Interstitial Ad
    public static void createInterstitial(){

        // Installs a new interstitial listener and requests the first ad; calling this again
        // replaces the listener and sends another request.
        fyberInterstitialListener = new InterstitialListener() {
            @Override
            public void onRequestStart(String placementId, String impressionId) {
                Log.d("Pyramid Solitaire: Android", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placementId, impressionId));
            }

            @Override
            public void onAvailable(String placementId) {
                Log.d("Pyramid Solitaire: Android", "onAvailable -> Fyber Interstitial");
                mInterstitialAdRetries = 0;
                wasFyberInterstitialReceived = true;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
            }

            @Override
            public void onUnavailable(String placementId) {
                Log.d("Pyramid Solitaire: Android", String.format("onUnavailable -> Fyber  Interstitial"));
                wasFyberInterstitialReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
                mInterstitialAdRetries += 1;

                // Delays are 60 s after the first consecutive failure, then 120 s, then 180 s. The
                // fourth failure exceeds allowedRetries and stops scheduling until onAvailable
                // resets the count. The tick interval is 5 s shorter than the total, and onTick
                // does nothing.
                if (mInterstitialAdRetries > allowedRetries) {
                    return;
                } else {
                    // Retry after as many minutes as there were retries.
                    final int delayMillis = 60000 * mInterstitialAdRetries;
                    new CountDownTimer(delayMillis, delayMillis - 5000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            loadInterstitial();
                        }
                    }.start();
                }
            }

            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                // ad interstitial ad shown
                Log.d("Pyramid Solitaire: Android", "onShow -> Fyber  Interstitial");
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onClick(String placementId) {
                // ad was clicked
                Log.d("Pyramid Solitaire: Android", "onAdClicked -> Fyber  Interstitial");
            }

            @Override
            public void onHide(String placementId) {
                Log.d("Pyramid Solitaire: Android", "onHide -> Fyber  Interstitial");
                // game can be unpaused, etc, interstitial ad has been closed
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                loadInterstitial();
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                // handle errors that occur while trying to show interstitial ad
                Log.d("Pyramid Solitaire: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()));
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                loadInterstitial();
            }
        };

        Interstitial.setInterstitialListener(fyberInterstitialListener);

        loadInterstitial();
    }


    // requestFullscreen -> Interstitial Ad
    public static void loadInterstitial(){
        // The flag is cleared before requesting, so the Qt side sees no interstitial until
        // onAvailable; the retry count is not reset here.
        wasFyberInterstitialReceived = false;
        Interstitial.request("YOUR_INTERSTITIAL_PLACEMENT_ID");
        MyQtActivity.updateQtAdStatus(MyConstants.ADS_INTERSTITIAL);
    }
    

    // showInterstitial -> Interstitial Ad
     public static void showFyberInterstitial() {
         if(fyberInterstitialListener != null) {
             Log.d("Pyramid Solitaire: Android", "showFyberInterstitialAd");
                if (Interstitial.isAvailable("YOUR_INTERSTITIAL_PLACEMENT_ID")) {
                    // Focus is cleared before the ad covers the app; onHide or onShowFailure sets
                    // it back.
                    MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    Interstitial.show("YOUR_INTERSTITIAL_PLACEMENT_ID", MyQtActivity.m_instance);
                } else {
                    Log.d("Pyramid Solitaire: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
                }
         }else{
             // When no listener exists yet, this call only sets things up and requests an ad
             // (starting the SDK creates the interstitial; before consent nothing is requested).
             // Nothing is shown this time.
             if(m_instance == null) {
                 initAds();
             } else {
                 createInterstitial();
             }
         }
     }


    // requestVideoReward -> Rewarded Ad
    public static void createRewarded(){
        Log.d("Pyramid Solitaire: Android", "createRewarded -> Fyber Rewarded");

        // Unlike the interstitial listener, unavailability and close do not request again; the
        // next rewarded ad comes only from requestFyberRewarded.
        fyberRewardedAdListener = new RewardedListener() {
            @Override
            public void onRequestStart(String placementId, String impressionId) {
                Log.d("Pyramid Solitaire: Android", String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placementId, impressionId));
            }

            @Override
            public void onAvailable(String placementId) {
                Log.d("Pyramid Solitaire: Android", "onAvailable -> Fyber Rewarded");
                mRewardedAdRetries = 0;
                wasFyberRewardedReceived = true;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
            }

            @Override
            public void onUnavailable(String placementId) {
                Log.d("Pyramid Solitaire: Android", String.format("onUnavailable -> Fyber  Rewarded"));
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
            }

            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d("Pyramid Solitaire: Android", "onShow -> Fyber Rewarded");
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onClick(String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("Pyramid Solitaire: Android", "onAdClicked -> Fyber Rewarded");
                        // A click clears focus, the same as a show would.
                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    }
                });
            }

            @Override
            public void onHide(String placementId) {
                // game can be unpaused, etc, rewarded ad has been closed
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("Pyramid Solitaire: Android", "onAdHidden -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                        // A closed ad counts as used, so the Qt side sees no rewarded ad until a
                        // new request succeeds.
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
                    }
                });
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                Log.d("Pyramid Solitaire: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded", impressionData.toString()));
                // handle errors that occur while trying to show rewarded ad
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
            }

            @Override
            public void onCompletion(String placementId, boolean userRewarded) {
                // The reward is reported to Qt only when the SDK says the user earned it.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("Pyramid Solitaire: Android", String.format("onCompletion (%s) -> Fyber  Rewarded", userRewarded));
                        //  whether or not the ad was completely watched
                        if (userRewarded)
                            MyQtActivity.setAdRewardedCompleted();
                    }
                });
            }
        };

        Rewarded.setRewardedListener(fyberRewardedAdListener);
        loadRewarded();
    }

    /**
     * Requests an ad and reports it as not received until onAvailable arrives.
     */
    public static void loadRewarded(){
        Rewarded.request("YOUR_REWARDED_PLACEMENT_ID");
        wasFyberRewardedReceived = false;
        MyQtActivity.updateQtAdStatus(MyConstants.ADS_REWARDED);
    }

    /**
     * The first call builds the listener, which also requests; later calls only request.
     */
    public static void requestFyberRewarded() {
        Log.d("Pyramid Solitaire: Android", "requestFyberRewarded -> Fyber Rewarded");

        if(fyberRewardedAdListener == null) {
            createRewarded();
        }else{
            loadRewarded();
        }

    }


    public static void showFyberRewarded() {
        Log.d("Pyramid Solitaire: Android", "showFyberRewarded");

        // Shows only when the SDK reports an ad ready; otherwise the call only logs.
        if (Rewarded.isAvailable("YOUR_REWARDED_PLACEMENT_ID")) {
            MyQtActivity.setAppProperty_Bool("appHasFocus", false);
            Rewarded.show("YOUR_REWARDED_PLACEMENT_ID", MyQtActivity.m_instance);
        } else {
            Log.d("Pyramid Solitaire: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
        }
    }


    /**
     * Sends one ad_impression event with the platform, demand source, format, network instance,
     * net payout and currency; it is skipped when the analytics object is not set up.
     */
    public void adRevenuePaid(ImpressionData impressionData) {
        // ad revenue paid event handler
        Log.d("Pyramid Solitaire: Android", "adRevenuePaid " + impressionData.toString());

        if (MyAnalytics.m_instance != null && MyAnalytics.mFirebaseAnalytics != null) {

            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "Fyber_FairBid");
            bundle.putString("ad_source", impressionData.getDemandSource());
            // The placement type's internal code indexes the three format names, so codes 0, 1 and
            // 2 map to BANNER, INTERSTITIAL and REWARDED.
            bundle.putString("ad_format", new String[]{"BANNER", "INTERSTITIAL", "REWARDED"}[impressionData.getPlacementType().getInternalCode()]);
            bundle.putString("ad_unit_name", impressionData.getNetworkInstanceId());
            bundle.putDouble("value",impressionData.getNetPayout());
            bundle.putString("currency",impressionData.getCurrency());
            MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", bundle);
        }
    }

    public static void requestPersonalizedAdsPermission() {
        setConsent(true);
    }

    public static void revokePersonalizedAdsPermission() {
        setConsent(false);
    }

    /**
     * Sets GDPR and LGPD consent together to the same value; any Throwable from these calls is
     * ignored without logging.
     */
    public static void setConsent(boolean isCompliant) {
        try {
            if (isCompliant) {
                // provide consent
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);

            } else {
                // revoke consent
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        } catch (Throwable errorTexst) {
        }
    }


    /**
     * Stores the volume and mutes ads below 0.01, so 0.005 mutes and 0.5 unmutes; the level itself
     * is not passed to the SDK, and a failure is only logged.
     */
    public static void setFyberAdVolume(float volumePercentExpected) {

        myVolume = volumePercentExpected;

        // mute ads when the volume is (nearly) zero
        boolean silentMode = (myVolume < 0.01f);

        try {
            FairBid.Settings.setMuted(silentMode);
            Log.d("Pyramid Solitaire: Android", "Fyber-> setAppVolume: " + myVolume);
        } catch (Throwable unknownError) {
            Log.d("Pyramid Solitaire: Android", "Fyber-> Failed to setFyberAdVolume ", unknownError);
        }
    }


    // Ad lifecycle hooks (currently no-ops)
    public static void onPause(){
    }

    public static void onResume(){
    }


    public static void onStop(){
    }

    public static void aboutToQuit(){

        // Hides the container, detaches it from the root view, destroys the SDK banner and drops
        // the container, all on the UI thread.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                if (bannerView != null) {
                    bannerView.setVisibility(View.INVISIBLE);
                    bannerView.invalidate();

                    if (viewGroup != null) {
                        if (viewGroup.indexOfChild(bannerView) >= 0) {
                            viewGroup.removeView(bannerView);
                            viewGroup.invalidate();
                        }
                    }
                    // A new banner's container is added to the root view again on its first load.
                    wasAdBannerAddedToLayout = false;
                    Banner.destroy("YOUR_BANNER_PLACEMENT_ID");
                    // With the container gone, requestFyberBanner can build a fresh one later.
                    bannerView = null;
                    Log.d("Pyramid Solitaire: Android", "MyFyber.bannerView.destroy() - DONE ");
                }
            }
        });
    }

    public static void loadAdBanner(){

        // With no container this does nothing. Otherwise it only clears the received flag and
        // pushes the banner status; it issues no request.
        if (bannerView == null ) {
            return;
        }

        wasFyberBannerReceived = false;
        MyQtActivity.updateQtAdStatus(MyConstants.ADS_BANNER);

    }


    public static void initAds() {

        // With consent checking on and no consent recorded yet, the consent flow is started first.
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven) {
            MyCMP.getConsent();
        }

        // The flag is checked again after that call, so the instance is created now only if
        // consent was recorded by then; otherwise a later initAds call must create it. The null
        // check keeps it to one instance.
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            if (MyCMP.doInitAds_ConsentGiven) {
                if (m_instance == null) {
                    m_instance = new MyFyber();
                }
            }
        } else {
            if (m_instance == null) {
                m_instance = new MyFyber();
            }
        }
    }

}
