/*
 * Posts tasks to the main looper; background code passes a delay of 0 to run work on the UI
 * thread.
 */
package com.jalnoren.utils

import android.os.Handler
import android.os.Looper

/**
 * 主线程任务
 */
object UIUtil {
    private val handler = Handler(Looper.getMainLooper())

    /** 延时 delayMillis 后在主线程执行 */
    fun postTaskDelay(task: () -> Unit, delayMillis: Long) {
        handler.postDelayed(Runnable(task), delayMillis)
    }
}
