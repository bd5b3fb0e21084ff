/*
 * Downloads course packages on the shared pool and reports progress on the main thread. running is
 * counted up before the task is queued and down in finally, so it covers every started download
 * until that download ends. save streams into a .part file beside the target and renames it only
 * after the stream completes, so an interrupted download is left only in the .part file.
 */
package com.jalnoren.utils.download

import com.jalnoren.managers.ThreadManager
import com.jalnoren.utils.ApkUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.utils.UrlUtil
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * 课程安装包下载
 */
class DownloadManager private constructor() {

    interface Callback {
        fun onUpdate(progress: DownloadInfo)
    }

    /** 正在进行的下载数 */
    val running = AtomicInteger()

    /** 在后台把 url 下载到 appKey 的安装包文件，进度在主线程回调 */
    fun download(url: String, appKey: String, callback: Callback) {
        running.incrementAndGet()
        ThreadManager.getInstance().run {
            // Each report is a separate main-thread post, so updates arrive in order, possibly
            // after the task has ended.
            val report = { info: DownloadInfo -> UIUtil.postTaskDelay({ callback.onUpdate(info) }, 0) }
            try {
                val size = save(url, ApkUtil.getApkFile(appKey)) { current, total ->
                    report(DownloadInfo(DownloadInfo.STATUS_DOWNLOADING, total, current))
                }
                report(DownloadInfo(DownloadInfo.STATUS_COMPLETED, size, size))
            } catch (e: IOException) {
                report(DownloadInfo(DownloadInfo.STATUS_FAILED, 0, 0))
            } finally {
                running.decrementAndGet()
            }
        }
    }

    companion object {
        private val instance = DownloadManager()

        fun get() = instance

        /** 把 url（相对地址按服务器地址补全）存到 file，先写临时文件，返回大小 */
        fun save(url: String, file: File, onProgress: (Long, Long) -> Unit = { _, _ -> }): Long {
            val connection = URL(URL(UrlUtil.getBaseUrl()), url).openConnection()
            val total = connection.contentLengthLong
            val part = File(file.path + ".part")
            file.parentFile?.mkdirs()
            var current = 0L
            connection.getInputStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        current += read
                        // Called after each chunk of up to 8192 bytes. With full reads, a
                        // 20000-byte body reports 8192, 16384 and then 20000.
                        onProgress(current, total)
                    }
                }
            }
            if (!part.renameTo(file)) throw IOException("cannot write $file")
            return current
        }
    }
}
