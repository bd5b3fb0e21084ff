/*
 * Scales design px to screen px by multiplying by App.scale, for sizes, margins, paddings and
 * text. At scale 0.5625 (1080 over 1920), a 720 design width becomes 405.
 */
package com.jalnoren.utils

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnoren.app.App

/**
 * 把设计图上的 px 按 App.scale 换算到屏幕，宽高为 0 时保留原值
 */
object ViewAdapter {
    /**
     * toInt truncates toward zero: 100 at scale 0.667 gives 66, not 67.
     */
    private fun px(value: Float) = (value * App.get().scale).toInt()

    fun adaptSize(view: View, width: Float, height: Float) {
        val params = view.layoutParams
        if (width != 0f) params.width = px(width)
        if (height != 0f) params.height = px(height)
        // Reassigning the params is what makes the view request a new layout.
        view.layoutParams = params
    }

    fun adaptImageSize(view: View, width: Float, height: Float) = adaptSize(view, width, height)

    /** 宽高和外边距 */
    fun adaptImage(view: View, width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float) {
        adaptSize(view, width, height)
        adaptMargin(view, left, top, right, bottom)
    }

    fun adaptButton(view: View, width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float) =
        adaptImage(view, width, height, left, top, right, bottom)

    fun adaptTextSize(view: TextView, size: Int) {
        // Raw px units bypass the user's font scale; 40 at scale 0.5625 gives 22.5 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * App.get().scale)
    }

    fun adaptPadding(view: View, left: Float, top: Float, right: Float, bottom: Float) {
        view.setPadding(px(left), px(top), px(right), px(bottom))
    }

    fun adaptMargin(view: View, left: Float, top: Float, right: Float, bottom: Float) {
        // The view must already have margin-capable layout params, or the cast throws.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(px(left), px(top), px(right), px(bottom))
        view.layoutParams = params
    }
}
