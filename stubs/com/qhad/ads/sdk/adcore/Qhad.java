/*
 * Stand-in for the 360 ad SDK, an ad service that no registry reached here serves: the float banner is a plain
 * placeholder marked as an ad, put at the top of the activity; close takes it away, activityDestroy drops it.
 */
package com.qhad.ads.sdk.adcore;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class Qhad {

    public enum FLOAT_BANNER_SIZE { SIZE_DEFAULT }

    public enum FLOAT_LOCATION { TOP }

    private static final Map<Activity, View> BANNERS = new WeakHashMap<>();

    public static void showFloatbannerAd(Activity activity, String adId, boolean isTest,
                                         FLOAT_BANNER_SIZE size, FLOAT_LOCATION location) {
        closeFloatbannerAd(activity);
        TextView banner = new TextView(activity);
        banner.setText("广告 AD " + adId);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(0xFFFFD54F);
        banner.setGravity(Gravity.CENTER);
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        BANNERS.put(activity, banner);
    }

    public static void closeFloatbannerAd(Activity activity) {
        View banner = BANNERS.get(activity);
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    public static void activityDestroy(Activity activity) {
        closeFloatbannerAd(activity);
        BANNERS.remove(activity);
    }
}
