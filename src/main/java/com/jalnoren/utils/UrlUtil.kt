/*
 * Gives the server base URL from the base.url system property, with a fixed default.
 */
package com.jalnoren.utils

/**
 * 服务器地址：系统属性 base.url
 */
object UrlUtil {
    fun getBaseUrl(): String = System.getProperty("base.url", "http://127.0.0.1:8000/")
}
