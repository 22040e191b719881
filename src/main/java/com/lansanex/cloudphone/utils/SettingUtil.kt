/*
 * Reads the night-mode settings from the private "setting" preferences file, opened through
 * App.context on each call. Only the fixed mode has a setter. Times are kept as two-digit strings,
 * defaulting to night from 22:00 and day from 06:00.
 */
package com.lansanex.cloudphone.utils

import android.content.Context
import android.content.SharedPreferences
import com.lansanex.cloudphone.app.App

/**
 * The night mode settings: a fixed mode, or automatic with the night and day start times.
 */
object SettingUtil {

    private fun prefs(): SharedPreferences = App.context.getSharedPreferences("setting", Context.MODE_PRIVATE)

    fun getIsNightMode(): Boolean = prefs().getBoolean("switch_nightMode", false)

    fun setIsNightMode(flag: Boolean) {
        prefs().edit().putBoolean("switch_nightMode", flag).apply()
    }

    fun getIsAutoNightMode(): Boolean = prefs().getBoolean("auto_nightMode", false)

    /**
     * The ?: fallback also covers a key stored as null.
     */
    fun getNightStartHour(): String = prefs().getString("night_startHour", "22") ?: "22"

    fun getNightStartMinute(): String = prefs().getString("night_startMinute", "00") ?: "00"

    fun getDayStartHour(): String = prefs().getString("day_startHour", "06") ?: "06"

    fun getDayStartMinute(): String = prefs().getString("day_startMinute", "00") ?: "00"
}
