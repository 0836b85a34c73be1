package com.fyber.fairbid.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for FairBid's banner ads. A show puts one placeholder (320x50 dp, a solid colour
 * and the word "Ad") in the options' container and reports onLoad and onShow; a tap on it reports
 * onClick. Showing it again in the same container only makes it visible again.
 */
public class Banner
{
    private static final Map<String, View> views = new HashMap<>();
    private static BannerListener listener;

    public static void setBannerListener(BannerListener bannerListener)
    {
        listener = bannerListener;
    }

    public static void show(String placementId, BannerOptions options, Activity activity)
    {
        View ad = views.get(placementId);
        if (ad != null && ad.getParent() == options.container) {
            ad.setVisibility(View.VISIBLE);
            return;
        }
        // onRequestStart is never reported here, unlike FairBid's banner.
        if (!FairBid.fills) {
            Fullscreen.post(() -> listener.onError(placementId, new BannerError("No fill")));
            return;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        placeholder.setOnClickListener(v -> listener.onClick(placementId));
        float density = activity.getResources().getDisplayMetrics().density;
        options.container.addView(placeholder, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
        views.put(placementId, placeholder);
        ImpressionData data = new ImpressionData(ImpressionData.PlacementType.BANNER, placementId);
        Fullscreen.post(() -> listener.onLoad(placementId));
        Fullscreen.post(() -> listener.onShow(placementId, data));
    }

    public static void hide(String placementId)
    {
        View ad = views.get(placementId);
        if (ad != null) {
            ad.setVisibility(View.INVISIBLE);
        }
    }

    public static void destroy(String placementId)
    {
        View ad = views.remove(placementId);
        if (ad != null && ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }
}
