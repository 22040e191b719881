package com.lansanex.cloudphone.utils

import android.app.Activity
import android.view.ViewGroup
import android.view.WindowManager

object StatusBarUtil {

    /**
     * Undoes a translucent status bar set earlier, so the screen lays out from the top again.
     */
    fun clearPreviousSetting(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)?.fitsSystemWindows = false
    }
}
