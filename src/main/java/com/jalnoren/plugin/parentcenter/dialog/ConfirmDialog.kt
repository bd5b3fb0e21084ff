/*
 * Alert with the given title and message. Its system OK and Cancel buttons call confirm and
 * cancel, and AlertDialog dismisses the dialog after either click.
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * 确认对话框
 */
class ConfirmDialog(context: Context, title: String, message: String, callback: Callback) : AlertDialog(context) {

    interface Callback {
        fun confirm()

        fun cancel()
    }

    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> callback.confirm() }
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> callback.cancel() }
    }
}
