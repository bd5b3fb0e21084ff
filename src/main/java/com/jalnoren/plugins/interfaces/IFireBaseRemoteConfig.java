/*
 * Contract for a remote config module: result callbacks are added and removed under a
 * caller-chosen key, and typed getters read values by config key.
 */
package com.jalnoren.plugins.interfaces;

/**
 * 远程配置组件
 */
public interface IFireBaseRemoteConfig {

    void addRemoteConfigCallback(String key, FirebaseRemoteConfigCallback callback);

    void removeRemoteConfigCallback(String key);

    Boolean getBooleanConfig(String key);

    Double getDoubleConfig(String key);

    Long getLongConfig(String key);

    String getStringConfig(String key);

    interface FirebaseRemoteConfigCallback {
        void onCallback(boolean isSuccess);
    }
}
