/*
 * Base for named modules: unless autoRegister returns false, the constructor puts getModuleImpl
 * under getModuleName in a process-wide map that getModule reads with an unchecked cast. These
 * overrides run before subclass fields are initialised, and a repeated name replaces the earlier
 * entry.
 */
package com.sinyee.jalnoren.baseservice.template;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件基类：创建时按名称注册实现，调用方用 getModule(name) 取得
 */
public abstract class BaseAppModule<T> {

    private static final Map<String, Object> MODULES = new ConcurrentHashMap<>();

    protected final Context context;

    public BaseAppModule(Context context) {
        this.context = context;
        if (autoRegister()) {
            MODULES.put(getModuleName(), getModuleImpl());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getModule(String name) {
        return (T) MODULES.get(name);
    }

    protected boolean autoRegister() {
        return true;
    }

    public abstract String getModuleName();

    protected abstract T getModuleImpl();

    public void initSDK() {
    }

    public abstract String desc();
}
