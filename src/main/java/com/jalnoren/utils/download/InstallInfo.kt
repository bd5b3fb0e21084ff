/*
 * Names the app being installed and holds its listener, which can be set only through setListener.
 */
package com.jalnoren.utils.download

/**
 * 一次安装
 */
class InstallInfo(val appKey: String) {
    var installListener: InstallListener? = null
        private set

    fun setListener(listener: InstallListener) {
        installListener = listener
    }
}
