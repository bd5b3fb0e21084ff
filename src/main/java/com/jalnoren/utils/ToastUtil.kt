/*
 * Shows a short toast using the App context.
 */
package com.jalnoren.utils

import android.widget.Toast
import com.jalnoren.app.App

/**
 * 提示
 */
object ToastUtil {
    fun show(msg: String) {
        Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT).show()
    }
}
