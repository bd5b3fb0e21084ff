/*
 * Checks and launches installed apps by package name, and locates downloaded course packages at
 * apk/<appKey>.apk under the app files dir.
 */
package com.jalnoren.utils

import android.content.Intent
import android.content.pm.PackageManager
import com.jalnoren.app.App
import com.jalnoren.app.C
import java.io.File

/**
 * 安装包与已安装应用
 */
object ApkUtil {
    fun isInstalled(appKey: String): Boolean = try {
        App.get().packageManager.getPackageInfo(appKey, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun launchApp(appKey: String, clearTask: Boolean) {
        // Returns quietly when the package has no launch activity. clearTask also clears the
        // target's existing task.
        val intent = App.get().packageManager.getLaunchIntentForPackage(appKey) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or if (clearTask) Intent.FLAG_ACTIVITY_CLEAR_TASK else 0)
        App.get().startActivity(intent)
    }

    fun isApkDownloaded(appKey: String): Boolean = getApkFile(appKey).exists()

    fun getApkFile(appKey: String) = File(C.Path.SELF_PATH, "apk/$appKey.apk")
}
