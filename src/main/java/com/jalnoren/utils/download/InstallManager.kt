/*
 * Opens the system installer on the downloaded course package from ApkUtil.getApkFile. With no
 * handling activity it calls onFailure and returns. Otherwise the package-added receiver is
 * registered before the installer starts, so a fast install is not missed.
 */
package com.jalnoren.utils.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.jalnoren.app.App
import com.jalnoren.utils.ApkUtil

/**
 * 调起系统安装器
 */
class InstallManager private constructor() {

    /** 打开 appKey 安装包的系统安装界面；没有安装器时 onFailure，该应用装好后 onSuccess */
    fun install(info: InstallInfo) {
        val app = App.get()
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(ApkUtil.getApkFile(info.appKey)), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intent.resolveActivity(app.packageManager) == null) {
            info.installListener?.onFailure(info)
            return
        }
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, added: Intent) {
                // Broadcasts for other packages are ignored. The receiver unregisters on the first
                // match, so onSuccess fires once per install call.
                if (added.data?.schemeSpecificPart != info.appKey) return
                context.unregisterReceiver(this)
                info.installListener?.onSuccess(info)
            }
        }, filter)
        app.startActivity(intent)
    }

    companion object {
        private val instance = InstallManager()

        fun get() = instance
    }
}
