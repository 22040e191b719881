/*
 * Base of every screen: after the layout is set, it registers on EventBus when useEventBus allows
 * and then runs the subclass hooks. While resumed, it listens for connectivity broadcasts and
 * turns a change into a NetworkChangeEvent on EventBus, and the resumed screen shows a toast for a
 * lost connection. The login flag is read and written through a Preference delegate.
 */
package com.lansanex.cloudphone.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.event.NetworkChangeEvent
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.utils.Preference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Runs the screen set-up in order: layout, EventBus, initData, initView, start.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var isLogin by Preference(Preference.LOGIN_KEY, false)

    /**
     * Posts a NetworkChangeEvent only when connectivity really changes, not for the sticky
     * broadcast that every registration receives.
     */
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val connected = manager.activeNetworkInfo?.isConnected == true
            // lastConnected is null until the first broadcast, which only records the state; e.g.
            // true then false posts NetworkChangeEvent(false), while true then true posts nothing.
            if (lastConnected != null && lastConnected != connected) {
                EventBus.getDefault().post(NetworkChangeEvent(connected))
            }
            lastConnected = connected
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        initData()
        initView()
        start()
    }

    protected abstract fun getLayoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    open fun useEventBus(): Boolean = true

    open fun enableNetworkTip(): Boolean = true

    fun setLoginState(login: Boolean) {
        isLogin = login
    }

    /**
     * True once a login has been saved, also across restarts.
     */
    fun isUserReady(): Boolean = isLogin

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onPause, so only a screen in front listens; the
        // two calls must stay paired, since unregistering a receiver that is not registered
        // throws.
        @Suppress("DEPRECATION")
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChange(event: NetworkChangeEvent) {
        // Only a resumed screen shows the toast, so screens behind it that get the same event stay
        // quiet.
        if (enableNetworkTip() && !event.isConnected && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            showToast(this, getString(R.string.network_unavailable))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        /**
         * Shared by every BaseActivity, so the last known state carries over between screens and a
         * newly resumed screen posts nothing for its registration broadcast unless connectivity
         * changed meanwhile.
         */
        private var lastConnected: Boolean? = null
    }
}
