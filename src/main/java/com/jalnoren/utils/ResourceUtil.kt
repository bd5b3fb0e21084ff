/*
 * Looks up string resources through the App context.
 */
package com.jalnoren.utils

import com.jalnoren.app.App

/**
 * 资源读取
 */
object ResourceUtil {
    fun getString(resId: Int): String = App.get().getString(resId)
}
