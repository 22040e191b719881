package com.lansanex.cloudphone

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.cyjh.ddysdk.order.DdyOrderContract
import com.cyjh.ddysdk.order.DdyOrderHelper
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.utils.Preference
import com.squareup.leakcanary.internal.LeakCanaryInternals
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer

/**
 * Runs each test against a fresh backend stand-in and resets the app's process-wide state after it.
 */
abstract class AppTest {

    protected lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        // utilcode keeps the Application (and its activity list) in static state: give it this test's.
        Utils.init(RuntimeEnvironment.getApplication())
        backend = BackendServer.start()
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, backend.baseUrl())
    }

    @After
    fun resetProcessState() {
        backend.stop()
        System.clearProperty(RetrofitHelper.BASE_URL_PROPERTY)
        LeakCanaryInternals.installedRefWatcher = null
        App.userInfo = null
        DdyOrderHelper.getInstance().initKey("", null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Logs mobile in through the app's own ApiService (the session cookie is kept) and saves the
     * login state, as a login on the login screen leaves them; returns the user's openid.
     */
    protected fun logIn(mobile: String): String {
        val service = RetrofitHelper.getService()
        service.sendRandcode(mobile).blockingFirst()
        service.login(mobile, backend.codeFor(mobile)).blockingFirst()
        var loginSaved by Preference(Preference.LOGIN_KEY, false)
        loginSaved = true
        return backend.openidOf(mobile)
    }

    /**
     * Runs the main looper until condition holds: requests answer from io threads.
     */
    protected fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /**
     * The first view under root whose text is text, e.g. a popup's "确定" button.
     */
    protected fun viewWithText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /**
     * The first view of type T under root, e.g. a popup's input field.
     */
    protected fun <T : View> firstView(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) firstView(root.getChildAt(i), type)?.let { return it }
        }
        return null
    }

    /**
     * Whether a toast with text was shown, as Toast.makeText or utilcode's ToastUtils shows it.
     */
    protected fun toastShown(text: String): Boolean = ShadowToast.showedToast(text) ||
        shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { it.view?.let { view -> viewWithText(view, text) } != null }

    /**
     * Whether the device SDK stand-in has been given its key, i.e. accepts an SDK login.
     */
    protected fun sdkReady(): Boolean {
        var ready: Boolean? = null
        DdyOrderHelper.getInstance().requestSDKLogin("1", object : DdyOrderContract.TCallback<SdkLoginRespone>() {
            override fun onSuccess(t: SdkLoginRespone) { ready = true }
            override fun onFail(error: DdyOrderErrorConstants, msg: String) { ready = false }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return ready == true
    }

    /**
     * Runs action and reports whether it asked to exit the process, which is refused here.
     */
    protected fun exitsProcess(action: () -> Unit): Boolean {
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission) {}
        })
        try {
            action()
            return false
        } catch (e: SecurityException) {
            return e.message?.startsWith("exit") == true
        } finally {
            System.setSecurityManager(previous)
        }
    }
}
