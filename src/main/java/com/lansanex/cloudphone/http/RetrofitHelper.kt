/*
 * Hands out one shared ApiService, built lazily with an OkHttp client that has 15 s connect and
 * read timeouts, Gson conversion and RxJava2 call adapters. getService rebuilds it only when the
 * base URL differs from the one it was built for. SessionCookieJar stores each cookie under its
 * host and name. For each request it returns that host's stored cookies that still match the URL
 * and have not expired.
 */
package com.lansanex.cloudphone.http

import android.content.Context
import com.lansanex.cloudphone.api.ApiService
import com.lansanex.cloudphone.app.App
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the ApiService for the base URL set in the system property cloudphone.base_url, or the
 * backend's own host. The session cookie is kept in SharedPreferences, so it survives restarts.
 */
object RetrofitHelper {

    const val BASE_URL_PROPERTY = "cloudphone.base_url"

    private const val DEFAULT_BASE_URL = "http://api.vendor.example/"

    private var apiService: ApiService? = null

    private var apiServiceUrl: String? = null

    @Synchronized
    fun getService(): ApiService {
        // Read on every call, so a later change takes effect at the next call: a test that sets a
        // local server URL gets a new service, and clearing the property falls back to the
        // default.
        val baseUrl = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL
        if (apiService == null || apiServiceUrl != baseUrl) {
            val client = OkHttpClient.Builder()
                .cookieJar(SessionCookieJar)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            apiService = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            apiServiceUrl = baseUrl
        }
        return apiService!!
    }

    private object SessionCookieJar : CookieJar {

        private fun prefs() = App.context.getSharedPreferences("http_cookies", Context.MODE_PRIVATE)

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            val editor = prefs().edit()
            // Keys look like host|name, so a newer cookie with the same name replaces the old one
            // for that host; toString keeps the Set-Cookie form that Cookie.parse reads back.
            cookies.forEach { editor.putString(url.host() + "|" + it.name(), it.toString()) }
            editor.apply()
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // Expired cookies stay in the preferences and are only skipped here.
            return prefs().all
                .filterKeys { it.startsWith(url.host() + "|") }
                .values
                .mapNotNull { Cookie.parse(url, it as String) }
                .filter { it.matches(url) && it.expiresAt() > System.currentTimeMillis() }
        }
    }
}
