/*
 * Module registration names as constants; the private constructor prevents instances.
 */
package com.jalnoren.base.constants;

/**
 * 组件注册名
 */
public final class AppModuleName {

    public static final String RemoteConfig = "RemoteConfig";

    private AppModuleName() {
    }
}
