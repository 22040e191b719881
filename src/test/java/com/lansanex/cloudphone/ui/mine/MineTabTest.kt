/*
 * Tests the mine tab of MainActivity for both a logged-in and a logged-out user. When logged in,
 * the tab shows the masked phone number and the openid, its entries open their screens, and each
 * link in the privacy text opens WebActivity. Logging out through the confirm dialog clears the
 * user, resets the tab, opens LoginActivity and posts one LoginEvent(false). When logged out,
 * every entry opens LoginActivity instead.
 */
package com.lansanex.cloudphone.ui.mine

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import com.lansanex.cloudphone.ui.main.activity.WebActivity
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity
import com.lansanex.cloudphone.ui.mine.activity.LoginActivity
import com.lansanex.cloudphone.ui.mine.activity.MineOrderActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineTabTest : AppTest() {

    /**
     * Keeps only the isLogin flag of each LoginEvent it receives.
     */
    class LoginEvents {
        val seen = mutableListOf<Boolean>()

        @Subscribe
        fun onLogin(event: LoginEvent) {
            seen += event.isLogin
        }
    }

    private fun MainActivity.showMine(): MainActivity {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_mine
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    /**
     * Clicks the view and returns the class of the next started activity, or null if none was
     * started. Reading it removes it from the queue, so the checks that follow do not see it
     * again.
     */
    private fun MainActivity.tap(id: Int): String? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    @Test
    fun loggedInShowsTheUserOpensScreensAndLogsOut() {
        val openid = logIn("13400006666")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { App.userInfo?.ucid != null }
        main.showMine()
        // "13400006666" is shown with its first three and last four digits kept and the four in
        // between replaced by asterisks.
        assertEquals("134****6666", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals("ID：$openid", main.findViewById<TextView>(R.id.tv_user_id).text.toString())
        assertEquals(AddDeviceActivity::class.java.name, main.tap(R.id.ll_mine_phone_container))
        assertEquals(MineOrderActivity::class.java.name, main.tap(R.id.ll_mine_order_container))

        val privacy = main.findViewById<TextView>(R.id.tv_mine_privacy)
        // Clicks every ClickableSpan in the privacy text; each click must start WebActivity.
        for (link in (privacy.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }) {
            link.onClick(privacy)
            assertEquals(WebActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        // Registered only now, so only the events posted by the logout are recorded.
        val events = LoginEvents().also { EventBus.getDefault().register(it) }
        main.findViewById<View>(R.id.btn_mine_exit_login).performClick()
        // The logout needs a second click on the dialog button that carries this text.
        viewWithText(main.window.decorView, "确定")!!.performClick()
        assertNull(App.userInfo)
        assertEquals(main.getString(R.string.mine_to_login), main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(listOf(false), events.seen)
        // After the logout the empty view must be visible.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun loggedOutEntriesOpenLoginFirst() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().showMine()
        assertEquals(main.getString(R.string.mine_to_login), main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // The user row, the phone entry and the order entry must each lead to LoginActivity while
        // no one is logged in.
        for (entry in listOf(R.id.rl_mine_user_info, R.id.ll_mine_phone_container, R.id.ll_mine_order_container)) {
            assertEquals(LoginActivity::class.java.name, main.tap(entry))
        }
    }
}
