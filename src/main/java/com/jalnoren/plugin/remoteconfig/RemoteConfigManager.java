/*
 * Shared wrapper over FirebaseRemoteConfig; initialize must come before start and the getters,
 * which use its instance. The fetch outcome is stored in result and handed to whichever callback
 * is set. A callback therefore gets the outcome whether it is set before or after the fetch ends,
 * and it runs while this object's lock is held.
 */
package com.jalnoren.plugin.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * 远程配置的获取与读取
 */
public class RemoteConfigManager {

    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigCallback callback;

    /** 获取结果，获取中为 null */
    private Boolean result;

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /** 开始获取，结果交给 setRemoteConfigCallback 设置的回调 */
    public synchronized void start() {
        result = null;
        // A callback set before start is dropped, so it must be set again after each start.
        callback = null;
        remoteConfig.fetchAndActivate(this::onFetched);
    }

    /** 获取已结束时立即回调 */
    public synchronized void setRemoteConfigCallback(RemoteConfigCallback callback) {
        this.callback = callback;
        if (result != null) {
            callback.onResult(result);
        }
    }

    private synchronized void onFetched(boolean isSuccess) {
        result = isSuccess;
        if (callback != null) {
            callback.onResult(isSuccess);
        }
    }

    public synchronized boolean isConfigReady() {
        // True only after a successful fetch; false while fetching or after a failure.
        return Boolean.TRUE.equals(result);
    }

    public Boolean getBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }

    public Double getDouble(String key) {
        return remoteConfig.getDouble(key);
    }

    public Long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    public String getString(String key) {
        return remoteConfig.getString(key);
    }
}
