/*
 * Reads the channel from App. The full-channel method returns its argument unchanged, and the two
 * checks compare exact codes.
 */
package com.jalnoren.channel

import com.jalnoren.app.App

/**
 * 渠道
 */
object ChannelUtil {
    fun getChannel(): String = App.get().channel

    fun getChannelWithFullChannelStr(channel: String): String = channel

    fun isHuawei(): Boolean = getChannel() == "A023"

    fun isHuawei4SDK(): Boolean = getChannel() == "A023_SDK"
}
