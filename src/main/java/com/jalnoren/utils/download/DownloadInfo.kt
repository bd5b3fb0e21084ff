/*
 * Progress snapshot with a status code from the companion constants and byte counts.
 */
package com.jalnoren.utils.download

/**
 * 下载进度
 */
class DownloadInfo(val status: Int, val totalSize: Long, val currentSize: Long) {
    companion object {
        const val STATUS_FAILED = 4
        const val STATUS_COMPLETED = 5
        const val STATUS_DOWNLOADING = 7
    }
}
