/*
 * Maps the active network to none when it is absent or not connected, to wifi for Wi-Fi, and to
 * mobile for any other connected type, including Ethernet.
 */
package com.jalnoren.utils

import android.content.Context
import android.net.ConnectivityManager
import com.jalnoren.app.App

/**
 * 网络类型
 */
object NetUtil {
    /** 当前网络：wifi、mobile 或 none */
    fun getNetString(context: Context = App.get()): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }
}
