/*
 * Tests the message tab's expiry reminders. Two users each get a device that expires in a day.
 * Only the reminder for the signed-in user's device is shown, and its button opens
 * AddDeviceActivity for that device's order. The test then sends LoginEvents to check that a
 * failed reload and a logout both leave the list empty.
 */
package com.lansanex.cloudphone.ui.message

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.main.activity.MainActivity
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest : AppTest() {

    /**
     * Measures and lays out the list at 1080×4000 so that its rows are bound.
     * findViewHolderForAdapterPosition returns null for any row that has not been laid out.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun reminderOfTheUsersOwnDeviceRenewsItAndLogoutOrFailureEmptiesTheList() {
        // The time is in seconds: now plus 86400 means the device expires one day from now.
        val soon = System.currentTimeMillis() / 1000 + 86400
        // The value returned by seedDevice is later matched against the key_orderid extra of the
        // renew intent.
        val mine = backend.seedDevice("13300007777", "", soon, "vip")
        backend.seedDevice("13300008888", "", soon, "vip")
        logIn("13300008888")
        // Fetches the other user's device list while that user is logged in, before the current
        // user logs in and the screen opens.
        RetrofitHelper.getService().getDeviceList(backend.openidOf("13300008888")).blockingFirst()
        logIn("13300007777")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { App.userInfo?.ucid != null }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_message
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.rv_message)
        // The home tab's device list made the reminder; only this user's shows.
        waitUntil { list.adapter!!.itemCount == 1 }
        val reminder = list.row(0)
        assertEquals("云手机即将到期", reminder.findViewById<TextView>(R.id.tv_message_title).text.toString())
        reminder.findViewById<View>(R.id.btn_message_function).performClick()
        val renew = shadowOf(main).nextStartedActivity
        assertEquals(AddDeviceActivity::class.java.name, renew.component!!.className)
        assertEquals(mine, renew.getStringExtra("key_orderid"))

        // With the backend stopped, the LoginEvent(true) reload fails. The list must end up with
        // no rows, and a toast must be shown.
        backend.stop()
        EventBus.getDefault().post(LoginEvent(true))
        waitUntil { list.adapter!!.itemCount == 0 && shadowOf(main.application).shownToasts.isNotEmpty() }

        App.userInfo = null
        EventBus.getDefault().post(LoginEvent(false))
        // After a logout the list is checked at once, without waiting, so clearing it must happen
        // synchronously while the event is posted.
        assertEquals(0, list.adapter!!.itemCount)
    }
}
