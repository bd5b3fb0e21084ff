/*
 * Plugin that registers itself with the shared BannerManager under key "3" when created, and
 * drives the Qhad floating banner on the app's main activity. Add and remove calls only pass
 * through to BannerManager. The show, close and destroy calls go straight to Qhad.
 */
package com.jalnoren.plugin.qihooad;

import android.text.TextUtils;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.banner.BannerManager;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.utils.AppUtil;
import com.qhad.ads.sdk.adcore.Qhad;

/**
 * 描述：360广告
 */
public class PluginQihooAd extends BasePlugin implements BannerManager.BannerCallback, com.jalnoren.plugins.interfaces.IQihooAd {

    private final String bannerTag = "Qihoobanner";

    @Override
    public void onCreate() {
        BannerManager.getInstance().register("3", this);
    }

    @Override
    public String getBannerStr() {
        return null;
    }

    @Override
    public boolean addBanner(int gravity) {
        // Returns true whatever the manager does with the request.
        BannerManager.getInstance().addBanner(gravity);
        return true;
    }


    @Override
    public void removeBanner() {
        BannerManager.getInstance().removeBanner();
    }

    @Override
    public View bulldAdView() {
        return null;
    }

    /**
     * 展示360广告
     */
    @Override
    public void build360AdView() {
        // The ad id is read from the app's key-value config, and nothing is shown when it is
        // empty.
        String adId = AppUtil.getValueByKey("A24");
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        Qhad.showFloatbannerAd(App.get().mainActivity, adId, false, Qhad.FLOAT_BANNER_SIZE.SIZE_DEFAULT, Qhad.FLOAT_LOCATION
                .TOP);
    }

    /**
     * 关闭360广告
     */
    @Override
    public void close360AdView() {
        // Close and destroy act on the current mainActivity, so it should be the activity the
        // banner was shown on.
        Qhad.closeFloatbannerAd(App.get().mainActivity);
    }

    /**
     * 销毁360广告
     */
    @Override
    public void destory360AdView() {
        Qhad.activityDestroy(App.get().mainActivity);
    }
}
