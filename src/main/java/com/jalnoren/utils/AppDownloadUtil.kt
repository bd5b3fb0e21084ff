package com.jalnoren.utils

import com.jalnoren.channel.ChannelUtil

/**
 * 下载方式
 */
object AppDownloadUtil {
    /** 有安装引导页的应用市场渠道 */
    private val MARKET_CHANNELS = setOf("A023", "A023_SDK", "A002", "A004", "A022", "A017")

    /** 市场渠道交给应用市场下载 */
    fun isExternalDownload(): Boolean = ChannelUtil.getChannel() in MARKET_CHANNELS
}
