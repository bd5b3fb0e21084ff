/*
 * Returns the primary external storage path.
 */
package com.jalnoren.utils

import android.os.Environment

/**
 * SD 卡
 */
object SDCardUtil {
    fun getSDPATH(): String = Environment.getExternalStorageDirectory().path
}
