/*
 * Immutable course record whose icon file location derives from appKey alone.
 */
package com.jalnoren.plugin.parentcenter.bean

import com.jalnoren.app.App
import com.jalnoren.app.C
import com.jalnoren.utils.SDCardUtil

/**
 * 个性化课程：appKey 为包名，iconUrl 相对服务器地址，size 为安装包字节数
 */
class PersonalizedCourseAppBean(
    val appKey: String,
    val appName: String,
    val unitName: String,
    val iconUrl: String,
    val size: Long,
    val downloadUrl: String
) {
    /** 与安装引导页读取的是同一个图标文件 */
    val iconPath: String
        get() = iconPath(appKey)

    companion object {
        // The root is external storage when App.writeSDCard is set, else the app files dir. A
        // trailing slash is trimmed before the fixed icons subpath and appKey.png are appended.
        fun iconPath(appKey: String): String {
            val sdPath = if (App.writeSDCard) SDCardUtil.getSDPATH() else C.Path.SELF_PATH
            return "${sdPath.trimEnd('/')}/com.sinyee.jalnoren/icons/$appKey.png"
        }
    }
}
