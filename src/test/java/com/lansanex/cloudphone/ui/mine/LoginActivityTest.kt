/*
 * Tests LoginActivity as it is reached from the home tab's login button. The tests check that a
 * code is only requested for a valid number and that the login button is only enabled for input of
 * the right length. They also check that a correct code saves the login, posts one LoginEvent and
 * finishes the screen, and that a wrong code leaves everything unchanged. After a login, a fresh
 * MainActivity must fetch the user again from what was stored.
 */
package com.lansanex.cloudphone.ui.mine

import android.widget.EditText
import android.widget.TextView
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import com.lansanex.cloudphone.ui.mine.activity.LoginActivity
import com.lansanex.cloudphone.utils.Preference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {

    /**
     * Registered on the default EventBus, it records every LoginEvent posted while it is
     * registered.
     */
    class LoginEvents {
        val seen = mutableListOf<LoginEvent>()

        @Subscribe
        fun onLogin(event: LoginEvent) {
            seen += event
        }
    }

    private val phone = "13800001111"
    /**
     * Reads the stored flag under Preference.LOGIN_KEY that a successful login sets.
     */
    private var loginSaved by Preference(Preference.LOGIN_KEY, false)

    /**
     * Opens the login screen from the home tab's login button, once the app key has reached the SDK.
     */
    private fun openLoginFromHome(): LoginActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the SDK is ready before clicking the home tab's login button.
        waitUntil { sdkReady() }
        main.findViewById<TextView>(R.id.btn_home_login).performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun LoginActivity.requestCode(number: String) {
        type(R.id.et_login_phone_num, number)
        findViewById<TextView>(R.id.tv_login_phone_code).performClick()
    }

    @Test
    fun loginWithTheStandInCodeSavesTheLoginAndARestartFetchesTheUser() {
        val events = LoginEvents().also { EventBus.getDefault().register(it) }
        val login = openLoginFromHome()

        // A number with only ten digits is refused: a toast is shown and the backend never issues
        // a code for it.
        login.requestCode("1380000111")
        assertEquals(login.getString(R.string.login_phone_phone_not_right), ShadowToast.getTextOfLatestToast())
        assertNull(backend.codeFor("1380000111"))

        login.requestCode(phone)
        waitUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.login_randcode_success) }
        // After a code has been sent, the request-code button must be disabled.
        assertFalse(login.findViewById<TextView>(R.id.tv_login_phone_code).isEnabled)
        login.type(R.id.et_login_phone_code, backend.codeFor(phone))
        login.findViewById<TextView>(R.id.tv_login_phone_login).performClick()
        waitUntil { login.isFinishing }

        val openid = backend.openidOf(phone)
        // The user's ucid must be "ucid_" followed by the openid that the backend gave this phone
        // number.
        assertEquals("ucid_$openid", App.userInfo?.ucid)
        assertTrue(loginSaved)
        // Exactly one event must be posted: a login with the identifier
        // "login_device_home_update".
        assertEquals(listOf(true to "login_device_home_update"), events.seen.map { it.isLogin to it.identifier })

        // A restart keeps the session: start-up fetches the user and logs in to the SDK again.
        App.userInfo = null
        // Starts a new MainActivity after App.userInfo was cleared; the user must come back from
        // start-up alone.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { App.userInfo?.ucid != null }
        assertEquals(openid, App.userInfo?.openid)
        assertEquals("ucid_$openid", App.userInfo?.ucid)
    }

    @Test
    fun loginButtonNeedsElevenDigitsAndSixDigitCode() {
        val login = openLoginFromHome()
        val button = login.findViewById<TextView>(R.id.tv_login_phone_login)
        // The cases are a ten-digit number, a five-digit code, a valid pair, and an empty number.
        // Only the eleven-digit number with the six-digit code enables the button.
        for ((number, code, enabled) in listOf(Triple("1380000111", "123456", false), Triple(phone, "12345", false),
                Triple(phone, "123456", true), Triple("", "123456", false))) {
            login.type(R.id.et_login_phone_num, number)
            login.type(R.id.et_login_phone_code, code)
            // The assertion message names the case as "number/code", so a failure shows which pair
            // broke.
            assertEquals("$number/$code", enabled, button.isEnabled)
        }
    }

    @Test
    fun wrongCodeIsRefused() {
        val login = openLoginFromHome()
        login.requestCode(phone)
        waitUntil { backend.codeFor(phone) != null }
        // Picks a code that always differs from the issued one: "111111" if the issued code is
        // "000000", otherwise "000000".
        login.type(R.id.et_login_phone_code, if (backend.codeFor(phone) == "000000") "111111" else "000000")
        login.findViewById<TextView>(R.id.tv_login_phone_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(App.userInfo)
        assertFalse(loginSaved)
        // A refused code leaves no user, no saved login, and keeps the screen open.
        assertFalse(login.isFinishing)
    }
}
