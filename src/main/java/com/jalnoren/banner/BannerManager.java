/*
 * Shared registry that tries banner providers in registration order and tracks one banner view on
 * App.mainActivity at a time. addBanner first clears the previous banner. It then asks each
 * provider in turn for a view and attaches the first non-null one as a wrap-content overlay at the
 * given gravity. removeBanner detaches the view from whatever ViewGroup holds it.
 */
package com.jalnoren.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.app.App;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 横幅广告：把注册的广告提供方生成的横幅放到主页面上
 */
public class BannerManager {

    public interface BannerCallback {
        String getBannerStr();

        boolean addBanner(int gravity);

        void removeBanner();

        View bulldAdView();
    }

    private static final BannerManager INSTANCE = new BannerManager();

    /**
     * LinkedHashMap keeps insertion order, which decides which provider is tried first.
     * Registering an existing key replaces its callback but keeps its place.
     */
    private final Map<String, BannerCallback> callbacks = new LinkedHashMap<>();

    private View bannerView;

    public static BannerManager getInstance() {
        return INSTANCE;
    }

    public void register(String key, BannerCallback callback) {
        callbacks.put(key, callback);
    }

    /** 在主页面的 gravity 处放上第一个生成了横幅的提供方的横幅 */
    public void addBanner(int gravity) {
        removeBanner();
        Activity activity = App.get().mainActivity;
        for (BannerCallback callback : callbacks.values()) {
            View view = callback.bulldAdView();
            if (view != null && activity != null) {
                activity.addContentView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
                bannerView = view;
                return;
            }
        }
    }

    public void removeBanner() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }
}
