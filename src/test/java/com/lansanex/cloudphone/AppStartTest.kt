/*
 * Checks that App.onCreate installs the leak watcher and keeps the display metrics. It also checks
 * that, with automatic night mode on, onCreate picks day or night mode from the stored start
 * times. restartWithTimes stores the times, clears the leak watcher and runs onCreate again, so
 * each case sees a fresh start.
 */
package com.lansanex.cloudphone

import androidx.appcompat.app.AppCompatDelegate
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.utils.DisplayManager
import com.lansanex.cloudphone.utils.SettingUtil
import com.squareup.leakcanary.internal.LeakCanaryInternals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun restartWithTimes(dayStart: Pair<String, String>, nightStart: Pair<String, String>) {
        // commit writes synchronously, so the values are stored before onCreate reads them.
        app.getSharedPreferences("setting", 0).edit()
            .putBoolean("auto_nightMode", true)
            .putString("day_startHour", dayStart.first).putString("day_startMinute", dayStart.second)
            .putString("night_startHour", nightStart.first).putString("night_startMinute", nightStart.second)
            .commit()
        // Cleared so that the repeated onCreate can install a leak watcher again.
        LeakCanaryInternals.installedRefWatcher = null
        app.onCreate()
    }

    @Test
    fun onCreateSetsUpAndTakesNightModeFromTheSettingTimes() {
        assertNotNull(App.getRefWatcher(app))
        assertNotNull(DisplayManager.displayMetrics)

        // Day from 00:00 to 23:59: day mode, except on those two boundary minutes.
        restartWithTimes("00" to "00", "23" to "59")
        val now = Calendar.getInstance()
        // The time is counted in minutes since midnight. For example, 14:05 gives 845, which is
        // inside 1..1438, so it is day. Midnight gives 0 and 23:59 gives 1439, and both are night.
        val isDay = (now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]) in 1..1438
        assertEquals(if (isDay) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(!isDay, SettingUtil.getIsNightMode())

        // A day start not earlier than the night start always gives night.
        restartWithTimes("23" to "59", "00" to "00")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(true, SettingUtil.getIsNightMode())
    }
}
