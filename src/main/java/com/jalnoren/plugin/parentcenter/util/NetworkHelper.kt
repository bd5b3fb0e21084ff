/*
 * Network checks over NetUtil and a bytes-to-MB converter.
 */
package com.jalnoren.plugin.parentcenter.util

import android.content.Context
import com.jalnoren.utils.NetUtil

/**
 * 网络状态
 */
object NetworkHelper {
    fun isConnected(context: Context): Boolean = NetUtil.getNetString(context) != "none"

    fun isWifi(): Boolean = NetUtil.getNetString() == "wifi"

    /** 字节数换算为 MB，保留两位小数 */
    fun getSizeMb(size: Long): Float = Math.round(size / 10485.76f) / 100f
}
