/*
 * Process-wide Application: onCreate stores the instance for App.get(), reads the debuggable flag
 * and the channel system property, records the screen size with width as the short side, and
 * derives scale from the long side. It then creates the remote config module and calls its
 * initSDK, starts the ad plugin and initialises ABTestUtil, so the static accessors here return
 * null until onCreate has run.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import com.jalnoren.plugin.qihooad.PluginQihooAd;
import com.jalnoren.plugin.remoteconfig.PluginRemoteConfig;
import com.jalnoren.utils.ABTestUtil;

/**
 * 应用入口：保存全局设置，启动各组件
 */
public class App extends Application {

    /** 设计图的长边（px），ViewAdapter 的数值按它来写 */
    private static final float DESIGN_LONG_SIDE = 1920f;

    private static App instance;

    private static PhoneConf phoneConf;

    /** 文件是否写到 SD 卡，否则写到应用自己的目录 */
    public static boolean writeSDCard = false;

    public boolean debug;

    /** 横幅广告显示所在的页面，由启动页设置 */
    public Activity mainActivity;

    /** 渠道号，系统属性 channel，例如 A004 */
    public String channel;

    /** 屏幕尺寸 / 设计尺寸 */
    public float scale;

    public static App get() {
        return instance;
    }

    /** 竖屏时的屏幕宽高（px） */
    public static PhoneConf getPhoneConf() {
        return phoneConf;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        channel = System.getProperty("channel", "A004");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Min and max keep portrait order: a 1920x1080 landscape screen still gives width 1080 and
        // height 1920.
        phoneConf = new PhoneConf(Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));
        // A 1280 px long side gives a scale of 1280/1920 ≈ 0.667.
        scale = phoneConf.height / DESIGN_LONG_SIDE;

        new PluginRemoteConfig(this).initSDK();
        new PluginQihooAd().onCreate();
        ABTestUtil.INSTANCE.init();
    }

    public boolean isMainProcess() {
        return getPackageName().equals(getProcessName());
    }

    public static class PhoneConf {
        public final int width;
        public final int height;

        PhoneConf(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
