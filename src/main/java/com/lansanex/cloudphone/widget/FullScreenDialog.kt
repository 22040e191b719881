/*
 * Makes a dialog whose window, once created, spans the full screen width, wraps its height to the
 * content and is centred.
 */
package com.lansanex.cloudphone.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

/**
 * A dialog as wide as the screen, centred.
 */
class FullScreenDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
    }
}
