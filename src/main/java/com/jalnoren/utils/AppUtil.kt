/*
 * Reads per-key settings from system properties prefixed with config.; the result is null when the
 * property is unset.
 */
package com.jalnoren.utils

/**
 * 应用的键值配置：系统属性 config.<key>，例如 -Dconfig.A24=广告位ID
 */
object AppUtil {
    @JvmStatic
    fun getValueByKey(key: String): String? = System.getProperty("config.$key")
}
