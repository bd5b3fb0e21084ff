/*
 * Alert with a fixed all-installed message. OK has an empty listener, so clicking it only
 * dismisses the dialog.
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * 课程已全部安装的提示
 */
class InstallTipDialog(context: Context) : AlertDialog(context) {
    init {
        setMessage("课程已全部安装")
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> }
    }
}
