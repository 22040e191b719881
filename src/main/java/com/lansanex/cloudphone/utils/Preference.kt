/*
 * Backs a delegated property with one key in the app's private "cloud_phone" preferences file.
 * Each read and write opens that file through App.context. The runtime type of default picks the
 * typed getter, and the type of the new value picks the putter. Only Long, String, Int, Boolean
 * and Float are handled, and any other type throws IllegalArgumentException on access.
 */
package com.lansanex.cloudphone.utils

import android.content.Context
import android.content.SharedPreferences
import com.lansanex.cloudphone.app.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in SharedPreferences under name; default gives its type.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        const val LOGIN_KEY = "login"
        private const val FILE_NAME = "cloud_phone"
    }

    private fun prefs(): SharedPreferences = App.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs()) {
        // A null default matches no branch and throws, so a String property needs a non-null
        // default.
        when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("Preference $name: unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs().edit()) {
        // Writes go through apply, so they are queued on disk but visible to the next read at
        // once.
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("Preference $name: unsupported type")
        }.apply()
    }
}
