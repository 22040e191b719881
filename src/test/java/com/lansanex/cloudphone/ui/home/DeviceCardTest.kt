/*
 * Drives the home pager's device cards against a backend seeded with one running and one expired
 * device for a single number. showCard logs in and starts MainActivity. It then waits until the
 * pager holds the add card plus two device cards and the user's ucid has loaded. Finally it finds
 * the card by device name and scrolls to it. The running card is checked for its title, remaining
 * time, screenshot and every button. The expired card must only show the expiry toast and start
 * nothing.
 */
package com.lansanex.cloudphone.ui.home

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.ui.home.activity.DeviceMediaActivity
import com.lansanex.cloudphone.ui.home.fragment.DeviceOverviewFragment
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceCardTest : AppTest() {

    private lateinit var main: MainActivity

    /**
     * Logs in with two devices, a running one and an expired one, and shows the card of the one
     * named name.
     */
    private fun showCard(name: String): View {
        val now = System.currentTimeMillis() / 1000
        // The end time is ten days, five minutes and thirty seconds ahead. The card shows "10天5分",
        // so the leftover seconds are dropped.
        backend.seedDevice("13700003333", "office", now + 10 * 86400 + 5 * 60 + 30, "vip")
        // Ended a minute ago, so this device counts as expired.
        backend.seedDevice("13700003333", "old", now - 60, "vip")
        logIn("13700003333")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.home_viewpager)
        // There are three pages: the add card at 0 and the two device cards. Page order need not
        // follow seeding order, hence the search by name below.
        waitUntil { pager.adapter?.count == 3 && App.userInfo?.ucid != null }
        val page = (1..2).first { (pager.adapter!!.instantiateItem(pager, it) as DeviceOverviewFragment).device?.name == name }
        // finishUpdate commits the fragment transactions begun by instantiateItem, so the
        // fragments get their views.
        pager.adapter!!.finishUpdate(pager)
        pager.currentItem = page
        return (pager.adapter!!.instantiateItem(pager, page) as DeviceOverviewFragment).requireView()
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun runningCardShowsItsStateAndDrivesTheDevice() {
        val card = showCard("office")
        // The title has the form orderid(name), so the orderid is everything before the bracket.
        val orderid = card.text(R.id.tv_device_overview_device_name).substringBefore("(")
        assertEquals("$orderid(office)", card.text(R.id.tv_device_overview_device_name))
        assertEquals("10天5分", card.text(R.id.tv_device_overview_remain_time))
        waitUntil { card.findViewById<ImageView>(R.id.img_device_overview_screen).drawable != null }

        card.click(R.id.btn_device_overview_enter)
        // The start happens asynchronously here, so the test waits for it.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val media = shadowOf(main).nextStartedActivity
        assertEquals(DeviceMediaActivity::class.java.name, media.component!!.className)
        assertEquals(orderid, media.getStringExtra("key_orderid"))

        card.click(R.id.btn_device_overview_renew)
        val renew = shadowOf(main).nextStartedActivity
        assertEquals(AddDeviceActivity::class.java.name, renew.component!!.className)
        assertEquals(orderid, renew.getStringExtra("key_orderid"))

        card.click(R.id.btn_device_overview_more)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ll_device_overview_more).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.ll_device_overview_base).visibility)
        // Remark opens a popup whose input field and confirm button are found by searching the
        // window's decor view.
        card.click(R.id.btn_device_overview_remark)
        val decor = main.window.decorView
        firstView(decor, EditText::class.java)!!.setText("phone1")
        viewWithText(decor, "确定")!!.performClick()
        waitUntil { card.text(R.id.tv_device_overview_device_name) == "$orderid(phone1)" }

        card.click(R.id.btn_device_overview_restart)
        waitUntil { toastShown(main.getString(R.string.device_overview_reboot_success)) }
        card.click(R.id.btn_device_overview_close)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ll_device_overview_base).visibility)
    }

    @Test
    fun expiredCardOnlyToasts() {
        val card = showCard("old")
        val expired = main.getString(R.string.device_overview_device_expire)
        assertEquals(expired, card.text(R.id.tv_device_overview_remain_time))
        for (button in listOf(R.id.btn_device_overview_enter, R.id.btn_device_overview_refresh, R.id.btn_device_overview_restart)) {
            // Toasts are cleared before each click, so every button must show the expiry toast on
            // its own.
            shadowOf(main.application).shownToasts.clear()
            card.click(button)
            waitUntil { toastShown(expired) }
        }
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
