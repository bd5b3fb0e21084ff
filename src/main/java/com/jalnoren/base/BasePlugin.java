/*
 * Base for plugins; onCreate is an empty hook that subclasses may override.
 */
package com.jalnoren.base;

/**
 * 插件基类，应用启动时调用 onCreate
 */
public abstract class BasePlugin {

    public void onCreate() {
    }
}
