package com.jalnoren.utils

import com.jalnoren.utils.download.DownloadManager

/**
 * 后台任务
 */
object TaskUtil {
    /** 是否有课程正在下载 */
    fun isDownloading(): Boolean = DownloadManager.get().running.get() > 0
}
