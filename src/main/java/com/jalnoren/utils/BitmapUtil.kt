/*
 * Decodes bitmaps from a file path or from the app assets. The asset stream is closed after
 * decoding.
 */
package com.jalnoren.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalnoren.app.App

/**
 * 图片读取
 */
object BitmapUtil {
    /** 文件不存在时为 null */
    fun getBitmapFromPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    fun getBitmapFromAssets(path: String): Bitmap = App.get().assets.open(path).use { BitmapFactory.decodeStream(it) }
}
