/*
 * Outcome callbacks for one install, each given its InstallInfo.
 */
package com.jalnoren.utils.download

interface InstallListener {
    fun onSuccess(info: InstallInfo)

    fun onFailure(info: InstallInfo)
}
