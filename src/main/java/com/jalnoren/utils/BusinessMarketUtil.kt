/*
 * Opens the market details page for a package in a new task. When no app handles market links, the
 * error is logged and nothing opens.
 */
package com.jalnoren.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.jalnoren.app.App

/**
 * 应用市场
 */
object BusinessMarketUtil {
    /** 打开应用市场中 appKey 的详情页 */
    fun openDownloadMarket(appKey: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appKey"))
        try {
            App.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            LogUtil.e("BusinessMarketUtil", "no market: $e")
        }
    }
}
