/*
 * Reads and writes booleans in the private preferences file app. putBoolean uses apply, so the
 * write to disk is asynchronous.
 */
package com.jalnoren.utils

import android.content.Context
import com.jalnoren.app.App

/**
 * 应用的 SharedPreferences
 */
object SpUtil {
    private fun sp() = App.get().getSharedPreferences("app", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp().getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        sp().edit().putBoolean(key, value).apply()
    }
}
