/*
 * Thin wrapper that writes error-level entries to the Android log.
 */
package com.jalnoren.utils

import android.util.Log

/**
 * 日志
 */
object LogUtil {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
