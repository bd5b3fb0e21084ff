/*
 * Appends a TextView rendered from HTML to the layout. Its text size is 40 design px scaled by
 * App.scale, e.g. about 26.7 px at scale 0.667.
 */
package com.jalnoren.plugin.parentcenter.util

import android.content.Context
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoren.utils.ViewAdapter

/**
 * 说明文字
 */
object MessageHelper {
    /** 加一行 html 文字 */
    fun append(context: Context, layout: LinearLayout, html: String) {
        val text = TextView(context)
        text.text = Html.fromHtml(html)
        ViewAdapter.adaptTextSize(text, 40)
        layout.addView(text)
    }
}
