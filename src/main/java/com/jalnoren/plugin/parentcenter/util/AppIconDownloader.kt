/*
 * Downloads a course icon in the background to the same file that the bean's iconPath gives, so
 * later readers find it by appKey. save resolves a relative iconUrl against the server base URL.
 * An IOException is logged and dropped; other exceptions are not caught here.
 */
package com.jalnoren.plugin.parentcenter.util

import com.jalnoren.managers.ThreadManager
import com.jalnoren.plugin.parentcenter.bean.PersonalizedCourseAppBean
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.download.DownloadManager
import java.io.File
import java.io.IOException

/**
 * 课程图标下载
 */
object AppIconDownloader {
    /** 在后台把服务器上的 iconUrl 存为 appKey 的图标文件 */
    fun download(iconUrl: String, appKey: String) {
        ThreadManager.getInstance().run {
            try {
                DownloadManager.save(iconUrl, File(PersonalizedCourseAppBean.iconPath(appKey)))
            } catch (e: IOException) {
                LogUtil.e("AppIconDownloader", "$iconUrl: $e")
            }
        }
    }
}
