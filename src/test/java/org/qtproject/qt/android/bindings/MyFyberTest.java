/*
 * Robolectric tests of the ad flow that MyFyber runs behind MyQtActivity's static entry points.
 * The tests set static switches on FairBid, its Settings, UserInfo and ConsentInformation: whether
 * requests fill, whether shows succeed, mute and consent. QtSide records the calls and app
 * properties sent to Qt. setUp resets every static flag of MyFyber, MyCMP, MyQtActivity and
 * MyAnalytics, two private ones through reflection, and builds the activity last, since static
 * state outlives each test. Most steps post work to the main looper, so tests call idle() before
 * asserting, and idleFor() to step virtual time for retries.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.FairBid;
import com.fyber.fairbid.user.UserInfo;
import com.google.android.ump.ConsentInformation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.qtside.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFyberTest
{
    private MyQtActivity activity;

    @Before
    public void setUp() throws Exception
    {
        QtSide.clear();
        // Every request fills and every show succeeds unless a test turns these off.
        FairBid.fills = true;
        FairBid.shows = true;
        FairBid.Settings.muted = true;
        UserInfo.gdprConsent = UserInfo.lgpdConsent = false;
        ConsentInformation.setForTest(false, true);
        // With the check off, initAds starts FairBid at once without the consent form.
        MyConstants.DO_CHECK_FOR_CONSENT = false;
        MyCMP.doInitAds_ConsentGiven = false;
        MyCMP.consentInformation = null;
        MyQtActivity.wasBannerRequested = false;
        MyQtActivity.isAboutToQuit = false;
        MyFyber.m_instance = null;
        MyFyber.bannerView = null;
        MyFyber.wasFyberInitialized = false;
        MyFyber.wasFyberBannerReceived = false;
        MyFyber.wasFyberInterstitialReceived = false;
        MyFyber.wasFyberRewardedReceived = false;
        // A volume above the one-percent threshold, so initAds leaves ads unmuted.
        MyFyber.myVolume = 0.5f;
        MyAnalytics.m_instance = null;
        MyAnalytics.mFirebaseAnalytics = null;
        // Private banner state that an earlier test's banner leaves behind.
        for (String flag : new String[]{"wasAdBannerAddedToLayout", "doShowBannerAd"}) {
            Field field = MyFyber.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Built after the resets, so activity creation sees the cleared state.
        activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
    }

    @After
    public void tearDown()
    {
        // Flags that change the paths of other classes' tests.
        MyQtActivity.isAboutToQuit = false;
        // Other test classes follow different paths while these flags are set.
        MyConstants.DO_CHECK_FOR_CONSENT = false;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration)
    {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private ViewGroup root()
    {
        return (ViewGroup) activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Pairs each key with the next value: bools("a", "true") gives ["setAppProperty_Bool(a,
     * true)"]; an odd count throws an index error.
     */
    private static List<String> bools(String... keysAndValues)
    {
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            calls.add("setAppProperty_Bool(" + keysAndValues[i] + ", " + keysAndValues[i + 1] + ")");
        }
        return calls;
    }

    @Test
    public void initAdsStartsFairBidPreloadsInterstitialAndCreatesEarlyBanner()
    {
        MyQtActivity.requestBanner();
        // A banner requested before init is not created yet; initAds creates it afterwards.
        assertNull(MyFyber.bannerView);

        MyFyber.initAds();
        idle();

        assertTrue(MyFyber.wasFyberInitialized);
        // Without the consent check, init grants both GDPR and LGPD consent.
        assertTrue(UserInfo.gdprConsent && UserInfo.lgpdConsent);
        assertFalse(FairBid.Settings.muted);
        assertEquals(true, QtSide.properties.get("adInterstitialAvailable"));
        assertEquals(true, QtSide.properties.get("adBannerAvailable"));
        assertSame(root(), MyFyber.bannerView.getParent());
    }

    @Test
    public void initAdsWithConsentCheckStartsAdsOnceConsentIsGiven()
    {
        MyConstants.DO_CHECK_FOR_CONSENT = true;
        ConsentInformation.setForTest(true, true);

        MyFyber.initAds();
        // With the check on, initAds only asks the consent platform; FairBid starts later in the
        // callback that runs on the looper.
        assertNull(MyFyber.m_instance);
        idle();

        assertTrue(MyCMP.doInitAds_ConsentGiven);
        assertTrue(MyFyber.wasFyberInitialized);
        assertEquals(true, QtSide.properties.get("adInterstitialAvailable"));
    }

    @Test
    public void initAdsWithConsentRefusedStartsNoAds()
    {
        MyConstants.DO_CHECK_FOR_CONSENT = true;
        ConsentInformation.setForTest(true, false);

        MyFyber.initAds();
        idle();

        assertFalse(MyCMP.doInitAds_ConsentGiven);
        assertNull(MyFyber.m_instance);
        assertFalse(QtSide.properties.containsKey("adInterstitialAvailable"));
    }

    @Test
    public void bannerIsAddedScaledIntoItsSlotTappedAndHidden()
    {
        MyFyber.initAds();
        MyQtActivity.requestBanner();
        idle();
        assertSame(root(), MyFyber.bannerView.getParent());
        // 320x50 gives a height-to-width ratio of 50/320 = 0.15625.
        assertEquals(50f / 320f, (float) QtSide.properties.get("onlineBanner_HtoW_Ratio"), 1e-6f);

        // A 160x40 slot at (10, 400): the 320x50 banner shrinks by half and is centred vertically.
        MyQtActivity.showBannerAd(true, 10, 400, 160, 40);
        idle(); // the layout pass that repositions the banner

        View banner = MyFyber.bannerView;
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The scale is the smaller fit: min(160/320, 40/50) = min(0.5, 0.8) = 0.5, so the banner
        // becomes 160x25.
        assertEquals(0.5f, banner.getScaleX(), 1e-6f);
        assertEquals(0.5f, banner.getScaleY(), 1e-6f);
        assertEquals(10f, banner.getTranslationX(), 1e-6f);
        // Vertical centring: 400 + (40 - 25) / 2 = 407.5.
        assertEquals(407.5f, banner.getTranslationY(), 1e-6f);
        // The scaled banner fills the slot's width, 160/160 = 1.0, and 25/40 = 0.625 of its
        // height.
        assertEquals(1.0f, (float) QtSide.properties.get("onlineBanner_W_Scale"), 1e-6f);
        assertEquals(0.625f, (float) QtSide.properties.get("onlineBanner_H_Scale"), 1e-6f);

        // A tap on the ad reaches the game.
        ((ViewGroup) banner).getChildAt(0).performClick();
        idle();
        assertTrue(QtSide.calls.contains("setAdBannerClicked()"));

        MyQtActivity.showBannerAd(false, 10, 400, 160, 40);
        idle();
        // Hidden as INVISIBLE, so the banner stays in the layout.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialIsShownOnlyOnceReceivedAndReplacedAfterClosing()
    {
        MyFyber.initAds();
        MyQtActivity.showInterstitial();
        // The interstitial is not received yet right after initAds, so nothing shows and focus is
        // untouched.
        idle();
        assertFalse(QtSide.properties.containsKey("appHasFocus"));

        QtSide.clear();
        MyQtActivity.showInterstitial();
        idle();

        // Focus is lost while the ad shows and returns on close; then the next interstitial is
        // requested (false) and filled (true).
        assertEquals(bools("appHasFocus", "false", "appHasFocus", "true",
                           "adInterstitialAvailable", "false", "adInterstitialAvailable", "true"), QtSide.calls);
    }

    @Test
    public void unfilledInterstitialIsRetriedAfterOneTwoThreeMinutesThenGivenUp()
    {
        FairBid.fills = false;
        MyFyber.initAds();
        idle();

        // Each retry sends two unavailable reports: one at the request and one at the failed fill.
        List<String> request = bools("adInterstitialAvailable", "false", "adInterstitialAvailable", "false");
        for (int minutes = 1; minutes <= 3; minutes++) {
            QtSide.clear();
            // Retries come 1, 2 and 3 minutes after the previous failure; one second earlier,
            // nothing has happened yet.
            idleFor(Duration.ofMinutes(minutes).minusSeconds(1));
            assertEquals(Collections.emptyList(), QtSide.calls);
            idleFor(Duration.ofSeconds(1));
            assertEquals(request, QtSide.calls);
        }
        QtSide.clear();
        // After the third retry no further request is made.
        idleFor(Duration.ofMinutes(10));
        assertEquals(Collections.emptyList(), QtSide.calls);
    }

    @Test
    public void rewardedAdRewardsTheUserAndIsNoLongerAvailable()
    {
        MyFyber.initAds();
        MyQtActivity.requestRewarded();
        idle();
        assertEquals(true, QtSide.properties.get("adRewardedAvailable"));

        QtSide.clear();
        MyQtActivity.showRewarded();
        idle();

        List<String> expected = bools("appHasFocus", "false");
        expected.add("setAdRewardedCompleted()");
        expected.addAll(bools("appHasFocus", "true", "adRewardedAvailable", "false"));
        assertEquals(expected, QtSide.calls);
    }

    @Test
    public void updateQtAdStatusReportsOnlyTheNamedFormat()
    {
        MyFyber.initAds();
        idle();
        MyFyber.wasFyberBannerReceived = true;
        MyFyber.wasFyberInterstitialReceived = false;
        MyFyber.wasFyberRewardedReceived = true;

        List<List<String>> expected = List.of(
            bools("adBannerAvailable", "true", "adInterstitialAvailable", "false", "adRewardedAvailable", "true"),
            bools("adBannerAvailable", "true"),
            bools("adInterstitialAvailable", "false"),
            bools("adRewardedAvailable", "true"));
        // Format 0 reports all three kinds; 1, 2 and 3 report banner, interstitial and rewarded
        // alone.
        for (int format = 0; format <= 3; format++) {
            QtSide.clear();
            MyQtActivity.updateQtAdStatus(format);
            assertEquals(expected.get(format), QtSide.calls);
        }
    }

    @Test
    public void setAdVolumeMutesAdsBelowOnePercent()
    {
        // 0.005 is below 0.01 and mutes; exactly 0.01 unmutes.
        MyQtActivity.setAdVolume(0.005f);
        assertTrue(FairBid.Settings.muted);
        MyQtActivity.setAdVolume(0.01f);
        assertFalse(FairBid.Settings.muted);
    }

    @Test
    public void personalizedAdsPermissionTurnsFairBidConsentOnAndOff()
    {
        MyQtActivity.requestPersonalizedAdsPermission();
        assertTrue(UserInfo.gdprConsent && UserInfo.lgpdConsent);
        MyQtActivity.revokePersonalizedAdsPermission();
        assertFalse(UserInfo.gdprConsent || UserInfo.lgpdConsent);
        // Without the consent check, the consent platform is never touched.
        assertNull(MyCMP.consentInformation);
    }

    @Test
    public void personalizedAdsPermissionWithConsentCheckAsksAndResetsTheCmp()
    {
        MyConstants.DO_CHECK_FOR_CONSENT = true;
        ConsentInformation.setForTest(true, true);

        MyQtActivity.requestPersonalizedAdsPermission();
        idle();
        assertTrue(MyCMP.doInitAds_ConsentGiven);
        assertTrue(MyCMP.consentInformation.canRequestAds());
        assertTrue(MyFyber.wasFyberInitialized);

        MyQtActivity.revokePersonalizedAdsPermission();
        assertFalse(UserInfo.gdprConsent || UserInfo.lgpdConsent);
        assertFalse(MyCMP.doInitAds_ConsentGiven);
        // Revoking resets the consent platform, so canRequestAds turns false.
        assertFalse(MyCMP.consentInformation.canRequestAds());
    }

    @Test
    public void aboutToQuitRemovesAndDestroysTheBanner()
    {
        MyFyber.initAds();
        MyQtActivity.requestBanner();
        idle();
        ViewGroup banner = MyFyber.bannerView;
        assertEquals(1, banner.getChildCount());

        MyQtActivity.aboutToQuit();

        assertNull(MyFyber.bannerView);
        assertEquals(-1, root().indexOfChild(banner));
        // The banner is removed from the root, and its ad child is destroyed.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void eachShownAdLogsOneAdImpression()
    {
        MyAnalytics.initAnalytics();
        MyAnalytics.mFirebaseAnalytics.events.clear();
        MyFyber.initAds();
        MyQtActivity.requestBanner();
        MyQtActivity.requestRewarded();
        idle();
        MyQtActivity.showInterstitial();
        MyQtActivity.showRewarded();
        idle();

        List<String> logged = new ArrayList<>();
        for (Pair<String, Bundle> event : MyAnalytics.mFirebaseAnalytics.events) {
            Bundle b = event.second;
            logged.add(event.first + " " + b.getString("ad_platform") + " " + b.getString("ad_source") + " "
                       + b.getString("ad_format") + " " + b.getString("ad_unit_name") + " "
                       + b.getDouble("value") + " " + b.getString("currency"));
        }
        // One impression per shown format, in show order, each with the same value and currency.
        assertEquals(List.of(
            "ad_impression Fyber_FairBid StandIn BANNER YOUR_BANNER_PLACEMENT_ID 0.002 USD",
            "ad_impression Fyber_FairBid StandIn INTERSTITIAL YOUR_INTERSTITIAL_PLACEMENT_ID 0.002 USD",
            "ad_impression Fyber_FairBid StandIn REWARDED YOUR_REWARDED_PLACEMENT_ID 0.002 USD"), logged);
    }

    @Test
    public void unfilledBannerAndRewardedAreReportedUnavailable()
    {
        FairBid.fills = false;
        MyFyber.initAds();
        MyQtActivity.requestBanner();
        MyQtActivity.requestRewarded();
        idle();

        assertEquals(false, QtSide.properties.get("adBannerAvailable"));
        assertEquals(false, QtSide.properties.get("adRewardedAvailable"));
        // An unfilled banner is never added to the root.
        assertEquals(-1, root().indexOfChild(MyFyber.bannerView));
    }

    @Test
    public void failedShowsGiveFocusBackWithoutReward()
    {
        MyFyber.initAds();
        MyQtActivity.requestRewarded();
        idle();
        FairBid.shows = false;

        MyQtActivity.showInterstitial();
        idle();
        // A failed interstitial still gives focus back.
        assertEquals(true, QtSide.properties.get("appHasFocus"));

        QtSide.clear();
        MyQtActivity.showRewarded();
        idle();
        // A failed rewarded show sends no setAdRewardedCompleted and marks the rewarded ad
        // unavailable.
        assertEquals(bools("appHasFocus", "false", "adRewardedAvailable", "false"), QtSide.calls);
    }
}
