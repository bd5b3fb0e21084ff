/*
 * Exposes remote configuration behind IFireBaseRemoteConfig: the typed getters read from the
 * RemoteConfigManager singleton, and listeners registered under a key are told the fetch result
 * through ThreadManager. initSDK, in the main process only, initializes and starts the manager,
 * then installs one manager callback that passes each result to every registered listener. A
 * listener added when the config is already ready is also called at once with true.
 */
package com.jalnoren.plugin.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.base.constants.AppModuleName;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugins.interfaces.IFireBaseRemoteConfig;
import com.sinyee.jalnoren.baseservice.template.BaseAppModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginRemoteConfig extends BaseAppModule<IFireBaseRemoteConfig> implements IFireBaseRemoteConfig{

    /**
     * Keyed by the caller's key, so registering the same key again replaces the earlier listener;
     * created on first add and never cleared.
     */
    Map<String, FirebaseRemoteConfigCallback> callbacks;

    public PluginRemoteConfig(Context context) {
        super(context);
    }

    @Override
    protected boolean autoRegister() {
        // Registration is limited to the main process, the same check initSDK uses before starting
        // the manager.
        return App.get().isMainProcess();
    }

    /**
     * 调用之后线程回调
     *
     * @param key key是唯一的标识
     * @param callback 配置获取完成后的回调
     */
    @Override
    public void addRemoteConfigCallback(final String key, final FirebaseRemoteConfigCallback callback) {

        if (TextUtils.isEmpty(key)) return;
        if (callback == null) return;

        // Before any add the map is null, which removeRemoteConfigCallback and the result callback
        // both treat as having no listeners.
        if (callbacks == null) {
            callbacks = new ConcurrentHashMap<>();
        }
        callbacks.put(key, callback);
        // Config already available: notify the new callback right away
        if (RemoteConfigManager.getInstance().isConfigReady()) {
            // The immediate call always reports true; the listener stays in the map and still
            // receives any later result from onResult.
            ThreadManager.getInstance().run(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(true);
                }
            });
        }
    }

    @Override
    public Boolean getBooleanConfig(String key) {
        return RemoteConfigManager.getInstance().getBoolean(key);
    }

    /**
     * 获取Double类型的配置
     */
    @Override
    public Double getDoubleConfig(String key) {
        return RemoteConfigManager.getInstance().getDouble(key);
    }

    @Override
    public Long getLongConfig(String key) {
        return RemoteConfigManager.getInstance().getLong(key);
    }

    @Override
    public String getModuleName() {
        return AppModuleName.RemoteConfig;
    }

    @Override
    public String getStringConfig(String key) {
        return RemoteConfigManager.getInstance().getString(key);
    }

    @Override
    public void initSDK() {
        super.initSDK();
        // Any exception during setup is printed and swallowed, so module startup goes on without
        // remote config.
        try {
            if (App.get().isMainProcess()) {
                RemoteConfigManager.getInstance().initialize();
                RemoteConfigManager.getInstance().start();
                RemoteConfigManager.getInstance().setRemoteConfigCallback(new RemoteConfigCallback() {
                    @Override
                    public void onResult(final boolean isSuccess) {
                        ThreadManager.getInstance().run(new Runnable() {
                            @Override
                            public void run() {
                                // Iterates the listeners present when the runnable runs, not when
                                // the result arrived.
                                if (callbacks != null && callbacks.size() > 0) {
                                    for (final FirebaseRemoteConfigCallback callback : callbacks.values()) {
                                        // Each listener's exception is caught so the remaining
                                        // listeners are still notified.
                                        try {
                                            callback.onCallback(isSuccess);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeRemoteConfigCallback(String key) {


        // A null or empty key, or no map yet, leaves the registrations unchanged.
        if (TextUtils.isEmpty(key)) return;
        if (callbacks == null) return;

        callbacks.remove(key);
    }


    @Override
    protected IFireBaseRemoteConfig getModuleImpl() {
        return this;
    }

    @Override
    public String desc() {
        return "Firebase RemoteConfig 组件";
    }
}
