/*
 * Covers the home screen's two states. When logged out, MainActivity shows the empty view, and
 * both its login and register buttons open LoginActivity. When logged in with two seeded devices,
 * the pager holds the add card followed by one card per device. It grows by one after a third
 * device is seeded and a RefreshDeviceListEvent is posted. Clearing the user and posting
 * LoginEvent(false) brings the empty view back.
 */
package com.lansanex.cloudphone.ui.home

import android.view.View
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.event.RefreshDeviceListEvent
import com.lansanex.cloudphone.ui.home.fragment.DeviceAddFragment
import com.lansanex.cloudphone.ui.home.fragment.DeviceOverviewFragment
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import com.lansanex.cloudphone.ui.mine.activity.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : AppTest() {

    private val phone = "13900002222"

    @Test
    fun loggedOutShowsEmptyStateWhoseButtonsOpenLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.content_view).visibility)
        for (button in listOf(R.id.btn_home_login, R.id.btn_home_register)) {
            main.findViewById<Button>(button).performClick()
            assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun loggedInPagerHoldsAddCardThenOneCardPerDeviceAndReloads() {
        val now = System.currentTimeMillis() / 1000
        backend.seedDevice(phone, "office", now + 10 * 86400, "vip")
        // This device expired a day ago and has an empty name, yet it still gets a card, so the
        // count is 3.
        backend.seedDevice(phone, "", now - 86400, "gvip")
        logIn(phone)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.home_viewpager)
        waitUntil { pager.adapter?.count == 3 }
        // Instantiating every page and then calling finishUpdate attaches all three fragments, so
        // their types can be checked.
        val cards = (0 until 3).map { pager.adapter!!.instantiateItem(pager, it) }
        pager.adapter!!.finishUpdate(pager)
        assertTrue(cards[0] is DeviceAddFragment)
        assertTrue(cards[1] is DeviceOverviewFragment && cards[2] is DeviceOverviewFragment)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.content_view).visibility)
        // The shadow transformer enlarges the card in the middle.
        waitUntil { main.findViewById<CardView>(R.id.device_add_cardview).scaleX > 1f }

        backend.seedDevice(phone, "new", now + 86400, "vip")
        EventBus.getDefault().post(RefreshDeviceListEvent())
        waitUntil { pager.adapter?.count == 4 }

        // The empty view returns synchronously after the event, without any wait.
        App.userInfo = null
        EventBus.getDefault().post(LoginEvent(false))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_view).visibility)
        main.findViewById<Button>(R.id.btn_home_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
