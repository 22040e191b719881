/*
 * Sets up process-wide state when the application starts. MultiDex is installed in
 * attachBaseContext. onCreate then publishes the instance and context through the companion
 * object, starts LeakCanary, configures AutoSize and DisplayManager, registers activity lifecycle
 * logging and applies the day or night theme from SettingUtil. On API 28 and below it also uses
 * reflection to stop the hidden API warning dialog from appearing.
 */
package com.lansanex.cloudphone.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex

import com.blankj.utilcode.util.LogUtils
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.lansanex.cloudphone.bean.UserInfo
import com.lansanex.cloudphone.utils.DisplayManager
import com.lansanex.cloudphone.utils.SettingUtil

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Calendar

import kotlin.properties.Delegates

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.onAdaptListener

class App : Application() {

    companion object {
        const val TAG: String = "Cloud_Phone"
        lateinit var instance: Application
        var userInfo: UserInfo? = null
        /**
         * Delegates.notNull makes a read before onCreate throw IllegalStateException, and only
         * this class can assign the value.
         */
        var context: Context by Delegates.notNull()
            private set

        /**
         * Casts the application context to App, so this returns null until onCreate has set
         * refWatcher.
         */
        fun getRefWatcher(context: Context): RefWatcher? {
            return (context.applicationContext as App).refWatcher
        }
    }

    private var refWatcher: RefWatcher? = null
    /**
     * Logs the class name of each activity when it is created, started and destroyed, and the
     * other callbacks do nothing.
     */
    private val mActivityLifecycleCallbacks: ActivityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG, "onCreated: " + activity.componentName.className)
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: " + activity.componentName.className)
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: " + activity.componentName.className)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        refWatcher = setupLeakCanary()
        initAutoSize()
        DisplayManager.init(this)
        // Registering here, before any activity exists, means the first activity's creation is
        // logged too.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
        // Setting the default night mode at this point means the first activity is created with
        // the chosen theme.
        initTheme()
        if (Build.VERSION.SDK_INT <= 28) {
            //反射实现禁止弹出“detected problems with api”
            closeAndroidPDialog()
        }
    }


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // This runs before onCreate, so classes in secondary dex files can be loaded by the time
        // the rest of startup runs.
        MultiDex.install(base) //初始化multidex, 分包支持
    }


    private fun closeAndroidPDialog() {
        // Each reflective step sits in its own try block, so a failure in one is only logged and
        // the other still runs.
        try {
            val aClass: Class<*> = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor: Constructor<*> = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            LogUtils.e(e.localizedMessage)
        }
        try {
            val cls: Class<*> = Class.forName("android.app.ActivityThread")
            val declaredMethod: Method = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread: Any? = declaredMethod.invoke(null)
            val mHiddenApiWarningShown: Field = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            // Marking the warning as already shown keeps the framework from showing it for this
            // process.
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            LogUtils.e(e.localizedMessage)
        }
    }

    private fun initTheme() {
        if (SettingUtil.getIsAutoNightMode()) {
            val nightHour: Int = SettingUtil.getNightStartHour().toInt()
            val nightMinute: Int = SettingUtil.getNightStartMinute().toInt()
            val dayHour: Int = SettingUtil.getDayStartHour().toInt()
            val dayMinute: Int = SettingUtil.getDayStartMinute().toInt()
            val calendar: Calendar = Calendar.getInstance()
            val hour: Int = calendar[Calendar.HOUR_OF_DAY]
            val minute: Int = calendar[Calendar.MINUTE]
            // Times are compared as minutes since midnight. With day at 6:00 and night at 18:00,
            // 12:30 gives 750, which lies strictly between 360 and 1080, so day mode is chosen,
            // while exactly 6:00 or 18:00 falls to night mode.
            val nightTime: Int = nightHour * 60 + nightMinute
            val dayTime: Int = dayHour * 60 + dayMinute
            val time: Int = hour * 60 + minute
            if (time < nightTime && time > dayTime) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                // In automatic mode the computed result is also saved as the night-mode flag.
                SettingUtil.setIsNightMode(false)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                SettingUtil.setIsNightMode(true)
            }
        } else if (SettingUtil.getIsNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    private fun setupLeakCanary(): RefWatcher {
        // In LeakCanary's own heap-analysis process a disabled watcher is returned, so no leak
        // watching is set up there.
        return if (LeakCanary.isInAnalyzerProcess(this)) {
            // 此过程专用于LeakCanary进行堆分析。在这个过程中不应该初始化您的应用程序。
            RefWatcher.DISABLED
        } else LeakCanary.install(this)
    }

    private fun initAutoSize() {
        AutoSize.initCompatMultiProcess(this)
        val autoSizeConfig: AutoSizeConfig = AutoSizeConfig.getInstance()
        // Both callbacks are empty, so adaptation follows AutoSize's own behaviour.
        autoSizeConfig.setOnAdaptListener(object : onAdaptListener {
            override fun onAdaptBefore(target: Any, activity: Activity) {}
            override fun onAdaptAfter(target: Any, activity: Activity) {}
        })
    }
}
