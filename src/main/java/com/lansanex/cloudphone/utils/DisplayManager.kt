package com.lansanex.cloudphone.utils

import android.content.Context
import android.util.DisplayMetrics

/**
 * Keeps the screen's display metrics from start-up.
 */
object DisplayManager {

    var displayMetrics: DisplayMetrics? = null
        private set

    fun init(context: Context) {
        displayMetrics = context.resources.displayMetrics
    }
}
